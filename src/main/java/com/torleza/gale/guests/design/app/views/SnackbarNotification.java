package com.torleza.gale.guests.design.app.views;

import android.view.View;

/**
 * Notifications shown at the bottom of the screen's container.
 */
public class SnackbarNotification {
    private final View container;

    public SnackbarNotification(View container) {
        this.container = container;
    }
}
