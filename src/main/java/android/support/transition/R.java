package android.support.transition;

public final class R
{
    public static final class id
    {
        public static final int action_container = 2131296273;
        public static final int action_divider = 2131296275;
        public static final int action_image = 2131296276;
        public static final int action_text = 2131296282;
        public static final int actions = 2131296284;
        public static final int async = 2131296321;
        public static final int blocking = 2131296326;
        public static final int chronometer = 2131296364;
        public static final int forever = 2131296416;
        public static final int ghost_view = 2131296427;
        public static final int icon = 2131296441;
        public static final int icon_group = 2131296442;
        public static final int info = 2131296506;
        public static final int italic = 2131296508;
        public static final int line1 = 2131296534;
        public static final int line3 = 2131296535;
        public static final int normal = 2131296584;
        public static final int notification_background = 2131296585;
        public static final int notification_main_column = 2131296586;
        public static final int notification_main_column_container = 2131296587;
        public static final int parent_matrix = 2131296592;
        public static final int right_icon = 2131296612;
        public static final int right_side = 2131296613;
        public static final int save_image_matrix = 2131296617;
        public static final int save_non_transition_alpha = 2131296618;
        public static final int save_scale_type = 2131296619;
        public static final int tag_transition_group = 2131296677;
        public static final int text = 2131296679;
        public static final int text2 = 2131296680;
        public static final int time = 2131296721;
        public static final int title = 2131296722;
        public static final int transition_current_scene = 2131296735;
        public static final int transition_layout_save = 2131296736;
        public static final int transition_position = 2131296737;
        public static final int transition_scene_layoutid_cache = 2131296738;
        public static final int transition_transform = 2131296739;
    }

}
