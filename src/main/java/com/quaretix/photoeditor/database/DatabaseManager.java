/*
 * Owns the app's greenDAO database. init stores the application context once, and the first
 * request for a DaoSession opens the database and creates the DaoMaster and session, which later
 * calls reuse. It also turns epoch milliseconds into yyyyMMdd text, in the default time zone, for
 * the entities' date fields.
 */
package com.quaretix.photoeditor.database;

import android.app.Application;
import android.content.Context;

import com.quaretix.photoeditor.greendao.gen.DaoMaster;
import com.quaretix.photoeditor.greendao.gen.DaoSession;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DatabaseManager {

    private static DatabaseManager instance;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private Context appContext;
    private SimpleDateFormat dateFormat;

    private DatabaseManager (Context appContext) {
        this.appContext = appContext;
        dateFormat = new SimpleDateFormat ("yyyyMMdd");
    }

    /**
     * Only the first call has effect. Until it runs, getInstance returns null.
     */
    public final static void init (Application application) {
        if (instance == null) {
            instance = new DatabaseManager (application);
        }
    }

    public static DatabaseManager getInstance () {
        return instance;
    }

    /**
     * Opens the "sc.db" database on first use and reuses the same DaoMaster after that. The
     * gallery reaches it from several threads at once, so the first use must not run twice.
     */
    public synchronized DaoMaster getDaoMaster () {
        if (daoMaster == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper (appContext, "sc.db", null);
            daoMaster = new DaoMaster (helper.getWritableDb ());
        }
        return daoMaster;
    }

    /**
     * Shares the instance lock with getDaoMaster, so the nested call reenters it. The one session
     * is then cached for every later caller.
     */
    public synchronized DaoSession getDaoSession () {
        if (daoSession == null) {
            daoMaster = getDaoMaster ();
            daoSession = daoMaster.newSession ();
        }
        return daoSession;
    }

    public String formatDate (long time) {
        return dateFormat.format (new Date (time));
    }
}
