package com.quaretix.photoeditor.greendao.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.a.a.b.d_2;

public class DaoMaster extends org.a.a.b_2 {
    /**
     * Raising this makes helpers see an upgrade. With DevOpenHelper that drops every table, and
     * all stored rows are lost.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(org.a.a.a.a_2 db, boolean ifNotExists) {
        ElementAlbumDao.createTable(db, ifNotExists);
        ElementFavDao.createTable(db, ifNotExists);
        ElementIabDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(org.a.a.a.a_2 db, boolean ifExists) {
        ElementAlbumDao.dropTable(db, ifExists);
        ElementFavDao.dropTable(db, ifExists);
        ElementIabDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends org.a.a.a.b_2 {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void a(org.a.a.a.a_2 db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false means the CREATE statements fail if a table already exists.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void a(org.a.a.a.a_2 db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS keeps a missing table from failing the drop. Tables are then recreated
            // empty.
            dropAllTables(db, true);
            a(db);
        }
    }

    public DaoMaster(org.a.a.a.a_2 db) {
        super(db, SCHEMA_VERSION);
        // DaoSession looks up a config for each of these classes. A DAO not registered here gets
        // null from that lookup.
        Y(ElementAlbumDao.class);
        Y(ElementFavDao.class);
        Y(ElementIabDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(fuU, d_2.Session, fvc);
    }
    
}
