/*
 * Reads and writes FavRecord rows of tb_fav for greenDAO, structured like the album mapping but
 * with twelve columns. Every position after ADD_TIME is therefore one lower than there: path is
 * parameter 6 and cursor offset + 5, and editTimes is parameter 12 and offset + 11. Properties,
 * createTable, both bindValues overloads and readEntity must keep this order in step. After an
 * insert, the generated row id is written back into the entity.
 */
package com.quaretix.photoeditor.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quaretix.photoeditor.entity.FavRecord;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/**
 * Maps FavRecord to table tb_fav with a Long primary key. Unlike tb_album, it has no NAME column.
 */
public class ElementFavDao extends org.greenrobot.greendao.AbstractDao<FavRecord, Long> {

    /**
     * Same name as the one quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "tb_fav";

    /**
     * Properties of entity FavRecord.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals run 0 to 11 and match the cursor offsets used in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Year = new Property(1, int.class, "year", false, "YEAR");
        public final static Property Month = new Property(2, int.class, "month", false, "MONTH");
        public final static Property Day = new Property(3, int.class, "day", false, "DAY");
        public final static Property AddTime = new Property(4, long.class, "addTime", false, "ADD_TIME");
        /**
         * Path sits at ordinal 5 here, not 6 as in the album properties, so indexes cannot be
         * copied between the two classes.
         */
        public final static Property Path = new Property(5, String.class, "path", false, "PATH");
        public final static Property User = new Property(6, String.class, "user", false, "USER");
        public final static Property Remark = new Property(7, String.class, "remark", false, "REMARK");
        public final static Property Star = new Property(8, int.class, "star", false, "STAR");
        public final static Property Label = new Property(9, String.class, "label", false, "LABEL");
        public final static Property ViewTimes = new Property(10, int.class, "viewTimes", false, "VIEW_TIMES");
        public final static Property EditTimes = new Property(11, int.class, "editTimes", false, "EDIT_TIMES");
    }

    public ElementFavDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // An empty constraint makes creation fail when tb_fav already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"tb_fav\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ," + // 0: id
                "\"YEAR\" INTEGER NOT NULL ," + // 1: year
                "\"MONTH\" INTEGER NOT NULL ," + // 2: month
                "\"DAY\" INTEGER NOT NULL ," + // 3: day
                "\"ADD_TIME\" INTEGER NOT NULL ," + // 4: addTime
                "\"PATH\" TEXT," + // 5: path
                "\"USER\" TEXT," + // 6: user
                "\"REMARK\" TEXT," + // 7: remark
                "\"STAR\" INTEGER NOT NULL ," + // 8: star
                "\"LABEL\" TEXT," + // 9: label
                "\"VIEW_TIMES\" INTEGER NOT NULL ," + // 10: viewTimes
                "\"EDIT_TIMES\" INTEGER NOT NULL );"); // 11: editTimes
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // IF EXISTS is included only when ifExists is true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"tb_fav\"";
        db.execSQL(sql);
    }

    @Override
    public Long getKey(FavRecord entity) {
        if(entity != null) {
            // Returns null both for a null entity and for one not yet inserted.
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset + 0 is _id, and a NULL reads as null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    @Override
    protected final void bindValues(DatabaseStatement stmt, FavRecord _id) {
        // Needed because skipped null values would otherwise keep the previous entity's bindings
        // on a reused statement.
        stmt.clearBindings();
 
        Long id = _id.getRecordId();
        // Leaving parameter 1 NULL lets SQLite assign the id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, _id.getYear());
        stmt.bindLong(3, _id.getMonth());
        stmt.bindLong(4, _id.getDay());
        // getTime fills ADD_TIME, parameter 5.
        stmt.bindLong(5, _id.getTime());
 
        String path = _id.getPath();
        if (path != null) {
            stmt.bindString(6, path);
        }
 
        String user = _id.getUser();
        if (user != null) {
            stmt.bindString(7, user);
        }
 
        // REMARK takes getDetail, STAR takes getKind, VIEW_TIMES takes getSortIndex and EDIT_TIMES
        // takes getVisibility.
        String remark = _id.getDetail();
        if (remark != null) {
            stmt.bindString(8, remark);
        }
        stmt.bindLong(9, _id.getKind());
 
        String label = _id.getLabel();
        if (label != null) {
            stmt.bindString(10, label);
        }
        stmt.bindLong(11, _id.getSortIndex());
        stmt.bindLong(12, _id.getVisibility());
    }
    
    @Override
    protected final void bindValues(SQLiteStatement stmt, FavRecord _id) {
        // Keep this in step with the DatabaseStatement overload above; both bind the same twelve
        // positions.
        stmt.clearBindings();
 
        Long id = _id.getRecordId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, _id.getYear());
        stmt.bindLong(3, _id.getMonth());
        stmt.bindLong(4, _id.getDay());
        stmt.bindLong(5, _id.getTime());
 
        String path = _id.getPath();
        if (path != null) {
            stmt.bindString(6, path);
        }
 
        String user = _id.getUser();
        if (user != null) {
            stmt.bindString(7, user);
        }
 
        String remark = _id.getDetail();
        if (remark != null) {
            stmt.bindString(8, remark);
        }
        stmt.bindLong(9, _id.getKind());
 
        String label = _id.getLabel();
        if (label != null) {
            stmt.bindString(10, label);
        }
        stmt.bindLong(11, _id.getSortIndex());
        stmt.bindLong(12, _id.getVisibility());
    }
    
    @Override
    public FavRecord readEntity(Cursor cursor, int offset) {
        // Arguments follow column order. Nullable text columns yield null, and NOT NULL integers
        // are read directly.
        FavRecord entity = new FavRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // year
            cursor.getInt(offset + 2), // month
            cursor.getInt(offset + 3), // day
            cursor.getLong(offset + 4), // addTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // path
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // user
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // remark
            cursor.getInt(offset + 8), // star
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // label
            cursor.getInt(offset + 10), // viewTimes
            cursor.getInt(offset + 11) // editTimes
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor cursor, FavRecord entity, int offset) {
        // Updates the given entity in place, using the same offsets as the constructor path.
        entity.setRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setYear(cursor.getInt(offset + 1));
        entity.setMonth(cursor.getInt(offset + 2));
        entity.setDay(cursor.getInt(offset + 3));
        entity.setTime(cursor.getLong(offset + 4));
        entity.setPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    public boolean hasKey(FavRecord entity) {
        // True once the entity has an id, either from an insert or from a load.
        return entity.getRecordId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows greenDAO to update existing rows by _id.
        return true;
    }

    @Override
    protected final Long updateKeyAfterInsert(FavRecord entity, long rowId) {
        // e.g. an insert returning row 12 stores 12 as the entity's id and key.
        entity.setRecordId(rowId);
        return rowId;
    }
    
}
