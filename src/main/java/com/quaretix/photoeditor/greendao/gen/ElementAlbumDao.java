/*
 * Reads and writes AlbumRecord rows of tb_album for greenDAO. Properties lists the thirteen
 * columns by index, and createTable and dropTable manage the table. The bindValues overloads copy
 * an entity into statement parameters 1 to 13, and the readEntity methods build or refresh an
 * entity from a cursor row. Parameter n and cursor column offset + n - 1 always name the same
 * column, so the column order in createTable, Properties, bindValues and readEntity must change
 * together.
 */
package com.quaretix.photoeditor.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quaretix.photoeditor.entity.AlbumRecord;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/**
 * Maps AlbumRecord to table tb_album with a Long primary key.
 */
public class ElementAlbumDao extends org.greenrobot.greendao.AbstractDao<AlbumRecord, Long> {

    /**
     * Must match the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "tb_album";

    /**
     * Properties of entity AlbumRecord.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which equals the cursor offset used in
         * readEntity; Id is the only primary-key property and maps to column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Year = new Property(1, int.class, "year", false, "YEAR");
        public final static Property Month = new Property(2, int.class, "month", false, "MONTH");
        public final static Property Day = new Property(3, int.class, "day", false, "DAY");
        public final static Property AddTime = new Property(4, long.class, "addTime", false, "ADD_TIME");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Path = new Property(6, String.class, "path", false, "PATH");
        public final static Property User = new Property(7, String.class, "user", false, "USER");
        public final static Property Remark = new Property(8, String.class, "remark", false, "REMARK");
        public final static Property Star = new Property(9, int.class, "star", false, "STAR");
        public final static Property Label = new Property(10, String.class, "label", false, "LABEL");
        public final static Property ViewTimes = new Property(11, int.class, "viewTimes", false, "VIEW_TIMES");
        public final static Property EditTimes = new Property(12, int.class, "editTimes", false, "EDIT_TIMES");
    }

    public ElementAlbumDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists false, a second call fails because the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"tb_album\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ," + // 0: id
                "\"YEAR\" INTEGER NOT NULL ," + // 1: year
                "\"MONTH\" INTEGER NOT NULL ," + // 2: month
                "\"DAY\" INTEGER NOT NULL ," + // 3: day
                "\"ADD_TIME\" INTEGER NOT NULL ," + // 4: addTime
                "\"NAME\" TEXT," + // 5: name
                "\"PATH\" TEXT," + // 6: path
                "\"USER\" TEXT," + // 7: user
                "\"REMARK\" TEXT," + // 8: remark
                "\"STAR\" INTEGER NOT NULL ," + // 9: star
                "\"LABEL\" TEXT," + // 10: label
                "\"VIEW_TIMES\" INTEGER NOT NULL ," + // 11: viewTimes
                "\"EDIT_TIMES\" INTEGER NOT NULL );"); // 12: editTimes
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a missing table does not throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"tb_album\"";
        db.execSQL(sql);
    }

    @Override
    public Long getKey(AlbumRecord entity) {
        if(entity != null) {
            // Returns null for an entity that has no id yet, the same as for a null entity.
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row; e.g. with offset 0, column 0
        // holds _id. A NULL _id reads as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    @Override
    protected final void bindValues(DatabaseStatement stmt, AlbumRecord _id) {
        // Clearing first is required because a null id and null strings are skipped, so a reused
        // statement would otherwise keep the previous entity's value at that position instead of
        // NULL.
        stmt.clearBindings();
 
        Long id = _id.getRecordId();
        // A null id leaves parameter 1 NULL, so AUTOINCREMENT assigns the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, _id.getYear());
        stmt.bindLong(3, _id.getMonth());
        stmt.bindLong(4, _id.getDay());
        // getTime fills ADD_TIME.
        stmt.bindLong(5, _id.getTime());
 
        String name = _id.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        String path = _id.getPath();
        if (path != null) {
            stmt.bindString(7, path);
        }
 
        String user = _id.getUser();
        if (user != null) {
            stmt.bindString(8, user);
        }
 
        // REMARK is filled from getDetail, STAR from getKind, VIEW_TIMES from getSortIndex and
        // EDIT_TIMES from getVisibility.
        String remark = _id.getDetail();
        if (remark != null) {
            stmt.bindString(9, remark);
        }
        stmt.bindLong(10, _id.getKind());
 
        String label = _id.getLabel();
        if (label != null) {
            stmt.bindString(11, label);
        }
        stmt.bindLong(12, _id.getSortIndex());
        stmt.bindLong(13, _id.getVisibility());
    }
    
    @Override
    protected final void bindValues(SQLiteStatement stmt, AlbumRecord _id) {
        // Uses the same parameter layout as the DatabaseStatement overload, so any edit must go to
        // both.
        stmt.clearBindings();
 
        Long id = _id.getRecordId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, _id.getYear());
        stmt.bindLong(3, _id.getMonth());
        stmt.bindLong(4, _id.getDay());
        stmt.bindLong(5, _id.getTime());
 
        String name = _id.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        String path = _id.getPath();
        if (path != null) {
            stmt.bindString(7, path);
        }
 
        String user = _id.getUser();
        if (user != null) {
            stmt.bindString(8, user);
        }
 
        String remark = _id.getDetail();
        if (remark != null) {
            stmt.bindString(9, remark);
        }
        stmt.bindLong(10, _id.getKind());
 
        String label = _id.getLabel();
        if (label != null) {
            stmt.bindString(11, label);
        }
        stmt.bindLong(12, _id.getSortIndex());
        stmt.bindLong(13, _id.getVisibility());
    }
    
    @Override
    public AlbumRecord readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order. NOT NULL integer columns are read without a
        // null check, and nullable text columns become null.
        AlbumRecord entity = new AlbumRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // year
            cursor.getInt(offset + 2), // month
            cursor.getInt(offset + 3), // day
            cursor.getLong(offset + 4), // addTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // path
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // user
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // remark
            cursor.getInt(offset + 9), // star
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // label
            cursor.getInt(offset + 11), // viewTimes
            cursor.getInt(offset + 12) // editTimes
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor cursor, AlbumRecord entity, int offset) {
        // Sets fields on the passed entity instead of allocating one, using the same offsets as
        // the constructor path.
        entity.setRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setYear(cursor.getInt(offset + 1));
        entity.setMonth(cursor.getInt(offset + 2));
        entity.setDay(cursor.getInt(offset + 3));
        entity.setTime(cursor.getLong(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    public boolean hasKey(AlbumRecord entity) {
        // A null id marks an entity that has not been inserted yet.
        return entity.getRecordId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO write changed fields back with an UPDATE keyed by _id.
        return true;
    }

    @Override
    protected final Long updateKeyAfterInsert(AlbumRecord entity, long rowId) {
        // Writes the row id assigned on insert back into the entity, so getKey returns it afterwards.
        entity.setRecordId(rowId);
        // e.g. an insert that gets row id 7 sets the entity's id to 7 and returns 7 as its key.
        return rowId;
    }
    
}
