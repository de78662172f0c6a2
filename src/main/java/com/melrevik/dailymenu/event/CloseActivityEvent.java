package com.melrevik.dailymenu.event;

/**
 * Asks the activity whose class name is activityName to close.
 */
public class CloseActivityEvent {

    private String activityName;

    public CloseActivityEvent(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityName() {
        return activityName;
    }
}
