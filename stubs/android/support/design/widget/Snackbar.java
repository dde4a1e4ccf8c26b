/*
 * The bar is added to the content view on show and leaves only when its action is tapped.
 */
package android.support.design.widget;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Replacement for the design library's Snackbar (not served): a bar with a message and an action
 * button at the bottom of the screen's content; the action runs its listener and dismisses the bar.
 */
public class Snackbar {

    public static final int LENGTH_INDEFINITE = -2;

    private final ViewGroup parent;
    private final LinearLayout bar;

    private Snackbar(View view, int resId) {
        parent = (ViewGroup) view.getRootView().findViewById(android.R.id.content);
        bar = new LinearLayout(view.getContext());
        bar.setBackgroundColor(0xFF323232);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView message = new TextView(view.getContext());
        message.setText(resId);
        message.setTextColor(0xFFFFFFFF);
        message.setPadding(24, 0, 24, 0);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * duration is ignored, unlike the design library, which hides a short or long Snackbar by
     * itself.
     */
    public static Snackbar make(View view, int resId, int duration) {
        return new Snackbar(view, resId);
    }

    public Snackbar setAction(int resId, final View.OnClickListener listener) {
        Button action = new Button(bar.getContext());
        action.setText(resId);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.removeView(bar);
                listener.onClick(v);
            }
        });
        bar.addView(action);
        return this;
    }

    public void show() {
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }
}
