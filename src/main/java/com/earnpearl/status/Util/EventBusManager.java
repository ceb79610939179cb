package com.earnpearl.status.Util;

import org.greenrobot.eventbus.EventBus;

/** The one bus the screens post their events on. */
public class EventBusManager {

    /**
     * Always the process-wide default bus, so posters and subscribers registered anywhere meet
     * here.
     */
    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
