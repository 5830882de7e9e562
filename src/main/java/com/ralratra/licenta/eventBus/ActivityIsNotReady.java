/*
 * Event object carrying one boolean flag, exposed both as a final field and through a getter.
 */
package com.ralratra.licenta.eventBus;

public class ActivityIsNotReady {
    public final boolean activityNotReady;

    public ActivityIsNotReady(boolean activityNotReady) {
        this.activityNotReady = activityNotReady;
    }

    public boolean activityIsNotReady() {

        return activityNotReady;
    }
}
