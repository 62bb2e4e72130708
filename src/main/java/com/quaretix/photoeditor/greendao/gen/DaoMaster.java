/*
 * Defines schema version 1 for the three DAOs and manages their tables. The static helpers create
 * or drop tb_album, tb_fav and tb_iab in that order, and the open helpers call them when Android
 * creates or upgrades the database file. The constructor registers each DAO class so that
 * newSession can build DaoSession objects from the resulting config map.
 */
package com.quaretix.photoeditor.greendao.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this on an existing database makes the helper call onUpgrade, and DevOpenHelper then
     * drops every table.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        ElementAlbumDao.createTable(db, ifNotExists);
        ElementFavDao.createTable(db, ifNotExists);
        ElementIabDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        ElementAlbumDao.dropTable(db, ifExists);
        ElementFavDao.dropTable(db, ifExists);
        ElementIabDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false gives a plain CREATE TABLE, which throws if the table exists; onCreate
            // runs only for a new database, where no table exists yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS keeps the drop from throwing when a table is missing.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // DaoSession reads these configs by DAO class, so an unregistered class would make its
        // constructor fail on a null config.
        registerDaoClass(ElementAlbumDao.class);
        registerDaoClass(ElementFavDao.class);
        registerDaoClass(ElementIabDao.class);
    }

    public DaoSession newSession() {
        // The session scope caches entities per session, so loading one key twice returns the same
        // object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
