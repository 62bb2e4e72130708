/*
 * Album entry holding a nullable database id, a calendar date split into year, month and day, a
 * time in milliseconds, a name and a file path. Its user, detail, kind, label, sortIndex and
 * visibility fields have getters but no setters, so only the full constructor sets them.
 */
package com.quaretix.photoeditor.entity;

public class AlbumRecord {

    /**
     * Left null for a new album so that insertOrReplace adds a row instead of replacing one.
     */
    private Long recordId;
    // 年份 月份 日期
    private int year;
    private int month;
    private int day;
    // 记录时间
    private long time;
    // 名字和路径
    private String name;
    private String path;

    private String user;
    // 详细说明
    private String detail;
    // 内型
    private int kind;
    // 标记
    private String label;
    // 顺序号
    private int sortIndex;
    // 可见度
    private int visibility;

    public AlbumRecord () {
    }

    public AlbumRecord (Long recordId, int year, int month, int day, long time,
            String name, String path, String user, String detail, int kind, String label,
            int sortIndex, int visibility) {
        this.recordId = recordId;
        this.year = year;
        this.month = month;
        this.day = day;
        this.time = time;
        this.name = name;
        this.path = path;
        this.user = user;
        this.detail = detail;
        this.kind = kind;
        this.label = label;
        this.sortIndex = sortIndex;
        this.visibility = visibility;
    }

    public int getYear () {
        return year;
    }

    public void setYear (int year) {
        this.year = year;
    }

    public int getMonth () {
        return month;
    }

    public void setMonth (int month) {
        this.month = month;
    }

    public int getDay () {
        return day;
    }

    public void setDay (int day) {
        this.day = day;
    }

    public long getTime () {
        return time;
    }

    public void setTime (long time) {
        this.time = time;
    }

    /**
     * Parses the text as one integer and splits it by division. For "12345678": 12345678 / 10000 =
     * 1234 is the year, 12345678 / 100 % 100 = 56 is the month, and 12345678 % 100 = 78 is the
     * day. No range check is made, and non-numeric text makes Integer.valueOf throw
     * NumberFormatException.
     */
    public void setDateFromText (String dateText) {
        int date = Integer.valueOf (dateText);
        int year = date / 10000;
        int month = date / 100 % 100;
        int day = date % 100;
        setYear (year);
        setMonth (month);
        setDay (day);
    }

    public String getName () {
        return name;
    }

    public void setName (String name) {
        this.name = name;
    }

    public String getPath () {
        return path;
    }

    public void setPath (String path) {
        this.path = path;
    }

    public void setRecordId (Long recordId) {
        this.recordId = recordId;
    }

    public Long getRecordId () {
        return recordId;
    }

    public String getUser () {
        return user;
    }

    public String getDetail () {
        return detail;
    }

    public int getKind () {
        return kind;
    }

    public String getLabel () {
        return label;
    }

    public int getSortIndex () {
        return sortIndex;
    }

    public int getVisibility () {
        return visibility;
    }
}
