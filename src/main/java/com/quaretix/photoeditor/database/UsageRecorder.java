/*
 * Keeps usage counters in a UsageRecord row. Each write first loads the first stored row, or makes
 * a new record if none is found. It then updates one or both counts, stamps the current time and
 * saves with insertOrReplace. A loaded row keeps its recordId, so the save overwrites that row
 * rather than adding another, while a new record with a null id becomes a new row.
 */
package com.quaretix.photoeditor.database;

import com.quaretix.photoeditor.entity.UsageRecord;
import com.quaretix.photoeditor.greendao.gen.DaoSession;

import java.util.List;

public class UsageRecorder {

    private static UsageRecorder instance;

    public static UsageRecorder getInstance () {
        if (instance == null) {
            synchronized (UsageRecorder.class) {
                if (instance == null) {
                    instance = new UsageRecorder ();
                }
            }
        }
        return instance;
    }

    /**
     * Zeroes both counts and refreshes the time, reusing the loaded row when there is one.
     */
    public void resetToday () {
        UsageRecord usageRecord = findTodayRecord ();
        if (usageRecord == null) {
            usageRecord = new UsageRecord ();
        }
        usageRecord.setFirstCount (0);
        usageRecord.setSecondCount (0);
        usageRecord.setTime (System.currentTimeMillis ());
        DaoSession daoSession = DatabaseManager.getInstance ().getDaoSession ();
        daoSession.insertOrReplace (usageRecord);
    }

    /**
     * Only firstCount changes here. A reused row keeps its secondCount, and a new record starts
     * with 0.
     */
    public void saveFirstCount (int count) {
        UsageRecord usageRecord = findTodayRecord ();
        if (usageRecord == null) {
            usageRecord = new UsageRecord ();
        }
        usageRecord.setFirstCount (count);
        usageRecord.setTime (System.currentTimeMillis ());
        DaoSession daoSession = DatabaseManager.getInstance ().getDaoSession ();
        daoSession.insertOrReplace (usageRecord);
    }

    /**
     * Mirror of saveFirstCount: a reused row keeps its firstCount, and a new record starts with 0.
     */
    public void saveSecondCount (int count) {
        UsageRecord usageRecord = findTodayRecord ();
        if (usageRecord == null) {
            usageRecord = new UsageRecord ();
        }
        usageRecord.setSecondCount (count);
        usageRecord.setTime (System.currentTimeMillis ());
        DaoSession daoSession = DatabaseManager.getInstance ().getDaoSession ();
        daoSession.insertOrReplace (usageRecord);
    }

    /**
     * The query has no condition on time, so it returns the first row greenDAO yields, whatever
     * its date. Null means the query found no rows.
     */
    private UsageRecord findTodayRecord () {
        List<UsageRecord> list = DatabaseManager.getInstance ().getDaoSession ().getElementIabDao ().queryBuilder ()
                .limit (1)
                .build ().list ();
        if (list.size () == 1) {
            return list.get (0);
        }
        return null;
    }
}
