package com.km.natureframes.lwp.bean;

import com.km.natureframes.R;

import java.util.ArrayList;

public class BackgroundConfig {
    /**
     * Holds the same ten drawable uris, in the same order, as the start of allImageUris.
     */
    public static final String[] localUris = new String[]{

            "drawable://2131231176",
            "drawable://2131231177",
            "drawable://2131231178",
            "drawable://2131231179",
            "drawable://2131231180",
            "drawable://2131231181",
            "drawable://2131231182",
            "drawable://2131231183",
            "drawable://2131231184",
            "drawable://2131231185",

    };

    /**
     * Static, so every component in the process shares it; it returns to 0 only when the process
     * starts again.
     */
    public static int selectedIndex = 0;
    /**
     * Stays empty until WallpaperMainActivity copies allImageUris into it; WallpaperLoader's
     * custom list.
     */
    public static ArrayList<String> mainImageList = new ArrayList();

    /**
     * Only the first ten entries resolve, through getNatureDrawableId. The http entries make both
     * lookup methods return 0. WallpaperLoader's default list.
     */
    public static final String[] allImageUris = new String[]{
            "drawable://2131231176",
            "drawable://2131231177",
            "drawable://2131231178",
            "drawable://2131231179",
            "drawable://2131231180",
            "drawable://2131231181",
            "drawable://2131231182",
            "drawable://2131231183",
            "drawable://2131231184",
            "drawable://2131231185",
            "http://cdn.example/natureframes/nature11.jpg",
            "http://cdn.example/natureframes/nature12.jpg",
            "http://cdn.example/natureframes/nature13.jpg",
            "http://cdn.example/natureframes/nature14.jpg",
            "http://cdn.example/natureframes/nature15.jpg",
            "http://cdn.example/natureframes/nature16.jpg",
            "http://cdn.example/natureframes/nature17.jpg",
            "http://cdn.example/natureframes/nature18.jpg",
            "http://cdn.example/natureframes/nature19.jpg",
            "http://cdn.example/natureframes/nature20.jpg",
            "http://cdn.example/natureframes/nature21.jpg",
            "http://cdn.example/natureframes/nature22.jpg",
            "http://cdn.example/natureframes/nature23.jpg",
            "http://cdn.example/natureframes/nature24.jpg",
            "http://cdn.example/natureframes/nature25.jpg",
            "http://cdn.example/natureframes/nature26.jpg",
            "http://cdn.example/natureframes/nature27.jpg",
            "http://cdn.example/natureframes/nature28.jpg",
            "http://cdn.example/natureframes/nature29.jpg",
            "http://cdn.example/natureframes/nature30.jpg",
            "http://cdn.example/natureframes/nature31.jpg",
            "http://cdn.example/natureframes/nature32.jpg",
            "http://cdn.example/natureframes/nature33.jpg",
            "http://cdn.example/natureframes/nature34.jpg",
            "http://cdn.example/natureframes/nature35.jpg",
            "http://cdn.example/natureframes/nature36.jpg",
            "http://cdn.example/natureframes/nature37.jpg",
            "http://cdn.example/natureframes/nature38.jpg",
            "http://cdn.example/natureframes/nature39.jpg",

    };

    /**
     * Stays empty until WallpaperMainActivity copies featuredUris into it.
     */
    public static ArrayList<String> featuredImageList = new ArrayList();

    /**
     * Unlike allImageUris, this is not final, so the array reference can be reassigned; its five
     * uris resolve only through getFeaturedDrawableId.
     */
    public static String[] featuredUris = new String[]{

            "drawable://2131231193",
            "drawable://2131231194",
            "drawable://2131231195",
            "drawable://2131231196",
            "drawable://2131231197",
    };
    /**
     * Starts at 1000, one of the four values SettingActivity offers.
     */
    public static int selectedOption = 1000;
    /**
     * The wallpaper surface's rotation in degrees: 0 or 180 is portrait.
     */
    public static int rotation = 0;

    /**
     * Resolves a nature or a featured drawable:// uri to its drawable, or 0.
     */
    public static int getDrawableId(String uri) {
        int id = getNatureDrawableId(uri);
        return id != 0 ? id : getFeaturedDrawableId(uri);
    }

    /**
     * uri must not be null, because equalsIgnoreCase is called on it; the five featured uris are
     * checked in order.
     */
    public static int getFeaturedDrawableId(String uri) {
        if (uri.equalsIgnoreCase("drawable://2131231193")) {
            return R.drawable.naturewall1;
        } else if (uri.equalsIgnoreCase("drawable://2131231194")) {
            return R.drawable.naturewall2;
        } else if (uri.equalsIgnoreCase("drawable://2131231195")) {
            return R.drawable.naturewall3;
        } else if (uri.equalsIgnoreCase("drawable://2131231196")) {
            return R.drawable.naturewall4;
        } else if (uri.equalsIgnoreCase("drawable://2131231197")) {
            return R.drawable.naturewall5;
        } else {
            return 0;
        }
    }
    /**
     * Each check matches the whole string, ignoring case, so a uri with a leading space or extra
     * characters falls through to 0.
     */
    public static int getNatureDrawableId(String uri) {
        if (uri.equalsIgnoreCase("drawable://2131231176")) {
            return R.drawable.nature01;
        } else if (uri.equalsIgnoreCase("drawable://2131231177")) {
            return R.drawable.nature02;
        } else if (uri.equalsIgnoreCase("drawable://2131231178")) {
            return R.drawable.nature03;
        } else if (uri.equalsIgnoreCase("drawable://2131231179")) {
            return R.drawable.nature04;
        } else if (uri.equalsIgnoreCase("drawable://2131231180")) {
            return R.drawable.nature05;
        } else if (uri.equalsIgnoreCase("drawable://2131231181")) {
            return R.drawable.nature06;
        } else if (uri.equalsIgnoreCase("drawable://2131231182")) {
            return R.drawable.nature07;
        } else if (uri.equalsIgnoreCase("drawable://2131231183")) {
            return R.drawable.nature08;
        } else if (uri.equalsIgnoreCase("drawable://2131231184")) {
            return R.drawable.nature09;
        } else if (uri.equalsIgnoreCase("drawable://2131231185")) {
            return R.drawable.nature10;
        } else {
            return 0;
        }
    }

}
