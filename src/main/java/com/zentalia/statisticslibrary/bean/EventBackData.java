package com.zentalia.statisticslibrary.bean;

/**
 * Answer to a record batch: how many records were not stored.
 */
public class EventBackData {
    private int FailedPutCount;

    public int getFailedPutCount() {
        return FailedPutCount;
    }
}
