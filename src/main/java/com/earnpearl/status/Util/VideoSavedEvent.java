package com.earnpearl.status.Util;

/** Posted when a status file has been saved into the download folder. */
public class VideoSavedEvent {
}
