/*
 * Favourites repository over the ElementFavDao table. createEntity stamps the date fields and
 * time, insert accepts only records with a non-empty path, and findByKey finds a favourite by
 * exact path.
 */
package com.quaretix.photoeditor.repository;

import android.text.TextUtils;

import com.quaretix.photoeditor.database.DatabaseManager;
import com.quaretix.photoeditor.entity.FavRecord;
import com.quaretix.photoeditor.greendao.gen.ElementFavDao;

import org.greenrobot.greendao.AbstractDao;

import java.util.List;

/**
 * 收藏记录
 */
public class FavRepository extends BaseRepository<FavRecord, Long> {

    /**
     * Path is left null, so a record from here must have its path set before insert, or
     * validateFav throws.
     */
    protected FavRecord createFav (long time) {
        FavRecord favRecord = new FavRecord ();
        String date = DatabaseManager.getInstance ().formatDate (time);
        favRecord.setDateFromText (date);
        favRecord.setTime (time);
        return favRecord;
    }

    /**
     * Only the path is checked, treating null and "" alike, and the time argument is ignored.
     */
    protected FavRecord validateFav (FavRecord favRecord, long time) {
        if (TextUtils.isEmpty (favRecord.getPath ())) {
            throw new RuntimeException ("path null");
        }
        return favRecord;
    }

    @Override
    protected AbstractDao<FavRecord, Long> getDao () {
        return getDaoSession ().getElementFavDao ();
    }

    @Override
    protected FavRecord newEntityAt (long time) {
        return createFav (time);
    }

    @Override
    protected FavRecord validate (FavRecord object, long time) {
        return validateFav (object, time);
    }

    @Override
    protected FavRecord findByKeyImpl (String key) {
        return queryByKey (key);
    }

    /**
     * Equality match on the Path column, limited to one row. A path stored more than once still
     * yields a single record, and no match yields null.
     */
    protected FavRecord queryByKey (String key) {
        AbstractDao<FavRecord, Long> dao = getDao ();
        List<FavRecord> albums = dao.queryBuilder ()
                .where (ElementFavDao.Properties.Path.eq (key))
                .limit (1)
                .build ().list ();

        if (albums == null || albums.isEmpty ()) {
            return null;
        } else {
            return albums.get (0);
        }
    }
}
