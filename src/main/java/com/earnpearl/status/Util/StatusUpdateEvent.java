/*
 * Holds a favourite change, fixed in the constructor: id and statusType name the status, and
 * isFavourite carries the new state as a string.
 */
package com.earnpearl.status.Util;

/** A status was made or unmade a favourite. */
public class StatusUpdateEvent {

    private final String id, statusType, isFavourite;

    public StatusUpdateEvent(String id, String statusType, String isFavourite) {
        this.id = id;
        this.statusType = statusType;
        this.isFavourite = isFavourite;
    }

    public String getId() {
        return id;
    }

    public String getStatusType() {
        return statusType;
    }

    public String getIsFavourite() {
        return isFavourite;
    }
}
