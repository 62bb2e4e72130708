/*
 * Album repository over the ElementAlbumDao table. createEntity fills only the date fields and
 * time, insert rejects records lacking a name or a path, and findByKey looks albums up by exact
 * path.
 */
package com.quaretix.photoeditor.repository;

import android.text.TextUtils;

import com.quaretix.photoeditor.database.DatabaseManager;
import com.quaretix.photoeditor.entity.AlbumRecord;
import com.quaretix.photoeditor.greendao.gen.ElementAlbumDao;

import org.greenrobot.greendao.AbstractDao;

import java.util.List;

/**
 * 相册库
 */
public class AlbumRepository extends BaseRepository<AlbumRecord, Long> {

    /**
     * The date fields come from formatDate. Name and path stay null and must be set before insert,
     * or validateAlbum throws.
     */
    protected AlbumRecord createAlbum (long time) {
        AlbumRecord albumRecord = new AlbumRecord ();
        String date = DatabaseManager.getInstance ().formatDate (time);
        albumRecord.setDateFromText (date);
        albumRecord.setTime (time);
        return albumRecord;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either one fails the check. The time argument
     * is not used.
     */
    protected AlbumRecord validateAlbum (AlbumRecord albumRecord, long time) {
        if (TextUtils.isEmpty (albumRecord.getName ())) {
            throw new RuntimeException ("album name null");
        }
        if (TextUtils.isEmpty (albumRecord.getPath ())) {
            throw new RuntimeException ("album path null");
        }
        return albumRecord;
    }

    @Override
    protected AbstractDao<AlbumRecord, Long> getDao () {
        return getDaoSession ().getElementAlbumDao ();
    }

    @Override
    protected AlbumRecord newEntityAt (long time) {
        return createAlbum (time);
    }

    @Override
    protected AlbumRecord validate (AlbumRecord object, long time) {
        return validateAlbum (object, time);
    }

    @Override
    protected AlbumRecord findByKeyImpl (String key) {
        return queryByKey (key);
    }

    /**
     * Matches the Path column for equality and caps the result at one row. If several albums share
     * a path, only one comes back, and no match returns null.
     */
    protected AlbumRecord queryByKey (String key) {
        AbstractDao<AlbumRecord, Long> dao = getDao ();
        List<AlbumRecord> albums = dao.queryBuilder ()
                .where (ElementAlbumDao.Properties.Path.eq (key))
                .limit (1)
                .build ().list ();

        if (albums == null || albums.isEmpty ()) {
            return null;
        } else {
            return albums.get (0);
        }
    }
}
