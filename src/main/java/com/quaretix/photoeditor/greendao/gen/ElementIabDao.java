/*
 * Maps UsageRecord to table tb_iab, which has four columns: an autoincrement _id, TIME and two
 * integer columns. bindValues copies the entity into parameters 1 to 4, and both readEntity
 * methods read the same columns back at offset + 0 to offset + 3. The row id from an insert is
 * stored back into the entity. Column order in Properties, createTable, bindValues and readEntity
 * must stay in step.
 */
package com.quaretix.photoeditor.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quaretix.photoeditor.entity.UsageRecord;

import org.greenrobot.greendao.Property;

public class ElementIabDao extends org.greenrobot.greendao.AbstractDao<UsageRecord, Long> {

    /**
     * Matches the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "tb_iab";

    /**
     * Properties of entity UsageRecord.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Time = new Property(1, long.class, "time", false, "TIME");
        /**
         * Column IAB_YEAR holds the entity's first count and IAB_MONTH its second, as bindValues
         * and readEntity show.
         */
        public final static Property IabYear = new Property(2, int.class, "iab_year", false, "IAB_YEAR");
        public final static Property IabMonth = new Property(3, int.class, "iab_month", false, "IAB_MONTH");
    }

    public ElementIabDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Without IF NOT EXISTS, creating tb_iab when it already exists throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"tb_iab\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ," + // 0: id
                "\"TIME\" INTEGER NOT NULL ," + // 1: time
                "\"IAB_YEAR\" INTEGER NOT NULL ," + // 2: iab_year
                "\"IAB_MONTH\" INTEGER NOT NULL );"); // 3: iab_month
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"tb_iab\"";
        db.execSQL(sql);
    }

    @Override
    public Long getKey(UsageRecord entity) {
        if(entity != null) {
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset + 0 is _id, and a NULL yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, UsageRecord _id) {
        // Clears old bindings so a null id leaves parameter 1 NULL and SQLite assigns the next row
        // id.
        stmt.clearBindings();
 
        Long id = _id.getRecordId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // TIME comes from getTime; all three value columns are NOT NULL and always bound.
        stmt.bindLong(2, _id.getTime());
        stmt.bindLong(3, _id.getFirstCount());
        stmt.bindLong(4, _id.getSecondCount());
    }
    
    @Override
    protected final void bindValues(SQLiteStatement stmt, UsageRecord _id) {
        // Binds the same four positions as the overload above.
        stmt.clearBindings();
 
        Long id = _id.getRecordId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, _id.getTime());
        stmt.bindLong(3, _id.getFirstCount());
        stmt.bindLong(4, _id.getSecondCount());
    }
    
    @Override
    public UsageRecord readEntity(Cursor cursor, int offset) {
        // Arguments go in column order: id, time, then the two counts.
        UsageRecord entity = new UsageRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // time
            cursor.getInt(offset + 2), // iab_year
            cursor.getInt(offset + 3) // iab_month
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor cursor, UsageRecord entity, int offset) {
        // Overwrites every field of the given entity, using the same offsets as above.
        entity.setRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTime(cursor.getLong(offset + 1));
        entity.setFirstCount(cursor.getInt(offset + 2));
        entity.setSecondCount(cursor.getInt(offset + 3));
    }

    @Override
    public boolean hasKey(UsageRecord entity) {
        // A null id means the entity has not been inserted yet.
        return entity.getRecordId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final Long updateKeyAfterInsert(UsageRecord entity, long rowId) {
        // e.g. row id 3 from an insert becomes the entity's id and the returned key.
        entity.setRecordId(rowId);
        return rowId;
    }
    
}
