/*
 * Event whose flag ListViewFragment posts as true once its view is created and as false when it is
 * destroyed.
 */
package com.ralratra.licenta.eventBus;

public class OnActivityReady {
    public final boolean onAlertDialogActivityReady;

    public OnActivityReady(boolean onAlertDialogActivityReady) {
        this.onAlertDialogActivityReady = onAlertDialogActivityReady;
    }

    public boolean isOnAlertDialogActivityReady() {

        return onAlertDialogActivityReady;
    }
}
