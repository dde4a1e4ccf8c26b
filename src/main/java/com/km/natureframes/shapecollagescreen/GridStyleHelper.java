package com.km.natureframes.shapecollagescreen;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Fills the shape bar with one button per shape. The selected shape (the first one at start)
 * shows its selected icon, the others their plain icon.
 */
public class GridStyleHelper {

	/**
	 * icons and selectedIcons are read by the same index, so selectedIcons must be at least as
	 * long as icons. The first button starts selected, but the listener is not told.
	 */
	public static void addStyleButtons(Activity activity, LinearLayout container,
			final ShapeCollageListener listener, final int[] icons, final int[] selectedIcons) {
		final ImageView[] buttons = new ImageView[icons.length];
		// 48 dp in pixels: at density 2 that is 96 px.
		int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
		for (int i = 0; i < icons.length; i++) {
			final int index = i;
			buttons[i] = new ImageView(activity);
			buttons[i].setImageResource(i == 0 ? selectedIcons[i] : icons[i]);
			buttons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every button is redrawn, so exactly one shows its selected icon after a tap.
					for (int j = 0; j < buttons.length; j++) {
						buttons[j].setImageResource(j == index ? selectedIcons[j] : icons[j]);
					}
					// The listener is told after the icons change.
					listener.onShapeSelected(index);
				}
			});
			container.addView(buttons[i], new LinearLayout.LayoutParams(size, size));
		}
	}
}
