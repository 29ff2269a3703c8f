package com.torleza.gale.guests.design.app.views;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.torleza.gale.guests.design.app.R;

/**
 * Shows an error in a bar at the bottom of the screen's container, with a retry action when a
 * listener is given; the bar goes after a few seconds.
 */
public class SnackbarFactory {
    private static final long DURATION_MS = 4000;

    private final View container;

    public SnackbarFactory(View container) {
        this.container = container;
    }

    /** May be called from any thread; the bar is shown on the container's. */
    public void createAndShow(final MobileKeysException e, final View.OnClickListener listener) {
        container.post(() -> show(e, listener));
    }

    private void show(MobileKeysException e, View.OnClickListener listener) {
        final ViewGroup parent = (ViewGroup) container;
        final LinearLayout bar = new LinearLayout(container.getContext());
        bar.setId(R.id.snackbar);
        bar.setBackgroundColor(container.getResources().getColor(R.color.snackbar_background, null));
        TextView text = new TextView(container.getContext());
        text.setId(R.id.snackbar_text);
        text.setTextColor(container.getResources().getColor(R.color.snackbar_text, null));
        text.setText(container.getResources().getString(R.string.snackbar_error, e.getErrorCode()));
        bar.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (listener != null) {
            Button action = new Button(container.getContext());
            action.setId(R.id.snackbar_action);
            action.setText(R.string.snackbar_retry);
            action.setOnClickListener(v -> {
                parent.removeView(bar);
                listener.onClick(v);
            });
            bar.addView(action);
        }
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bar.postDelayed(() -> parent.removeView(bar), DURATION_MS);
    }
}
