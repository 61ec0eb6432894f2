/*
 * Plain fields of one ad event, which Tracker sends as form fields.
 */
package com.fw.basemodules.report.model;

public final class TrackingEvent {
    public int eventType;
    public int category;
    public String placement;
    public int adType;
}
