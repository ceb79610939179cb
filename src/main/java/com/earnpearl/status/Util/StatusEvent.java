/*
 * Holds a status's changed counts, fixed in the constructor; the getters only read them, so a
 * receiver picks the fields that eventType names.
 */
package com.earnpearl.status.Util;

/** A status's counts changed: eventType "like", "view" or "all" says which. */
public class StatusEvent {

    /**
     * Every count travels as a string exactly as the poster gave it; nothing here parses or checks
     * it.
     */
    private final String id, statusType, eventType, totalLikes, alreadyLike, totalViewer;

    public StatusEvent(String id, String statusType, String eventType, String totalLikes, String alreadyLike, String totalViewer) {
        this.id = id;
        this.statusType = statusType;
        this.eventType = eventType;
        this.totalLikes = totalLikes;
        this.alreadyLike = alreadyLike;
        this.totalViewer = totalViewer;
    }

    public String getId() {
        return id;
    }

    public String getStatusType() {
        return statusType;
    }

    public String getEventType() {
        return eventType;
    }

    public String getTotalLikes() {
        return totalLikes;
    }

    public String getAlreadyLike() {
        return alreadyLike;
    }

    public String getTotalViewer() {
        return totalViewer;
    }
}
