/*
 * Holds one usage snapshot: a nullable database id, the time of the last update in milliseconds,
 * and two integer counters that UsageRecorder overwrites.
 */
package com.quaretix.photoeditor.entity;

public class UsageRecord {

    private Long recordId;
    // 记录时间
    private long time;
    /**
     * These two fields are package-private rather than private, so code in the entity package can
     * read and write the counters without the setters.
     */
    int firstCount;
    int secondCount;

    public UsageRecord (Long recordId, long time, int firstCount, int secondCount) {
        this.recordId = recordId;
        this.time = time;
        this.firstCount = firstCount;
        this.secondCount = secondCount;
    }

    public UsageRecord () {
    }

    public Long getRecordId () {
        return recordId;
    }

    public void setRecordId (Long recordId) {
        this.recordId = recordId;
    }

    public long getTime () {
        return time;
    }

    public void setTime (long time) {
        this.time = time;
    }

    public int getFirstCount () {
        return firstCount;
    }

    public void setFirstCount (int firstCount) {
        this.firstCount = firstCount;
    }

    public int getSecondCount () {
        return secondCount;
    }

    public void setSecondCount (int secondCount) {
        this.secondCount = secondCount;
    }
}
