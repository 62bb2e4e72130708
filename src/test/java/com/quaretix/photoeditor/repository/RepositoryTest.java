/*
 * Exercises the favourite, album and usage stores against the database that TestSupport.start
 * prepares before each test. The favourite and album tests each run the same cycle: create an
 * entity for a time, set its key fields, insert it, look it up by path, remove it and confirm the
 * lookup then returns null. They also check that inserting a record with a required field left
 * unset throws. The usage test saves both counters, reads the single stored row directly through
 * the DAO session, and checks that resetToday zeroes the first count.
 */
package com.quaretix.photoeditor.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.quaretix.TestSupport;
import com.quaretix.photoeditor.database.DataAccess;
import com.quaretix.photoeditor.database.DatabaseManager;
import com.quaretix.photoeditor.database.UsageRecorder;
import com.quaretix.photoeditor.entity.AlbumRecord;
import com.quaretix.photoeditor.entity.FavRecord;
import com.quaretix.photoeditor.entity.UsageRecord;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

    @Before
    public void openDatabase() {
        TestSupport.start();
    }

    @Test
    public void favouritesAreStoredFoundByPathAndRemoved() {
        FavRepository favs = DataAccess.getFavRepository();
        long time = 1705312800000L; // 2024-01-15
        // The entity's year, month and day fields are filled from the time passed here, as the
        // assertions on the found record check.
        FavRecord record = favs.createEntity(time);
        record.setPath("/sdcard/DCIM/a.jpg");
        favs.insert(record, time);

        FavRecord found = favs.findByKey("/sdcard/DCIM/a.jpg");
        assertNotNull(found);
        assertEquals(2024, found.getYear());
        assertEquals(1, found.getMonth());
        assertEquals(15, found.getDay());
        // A path that was never stored gives null rather than throwing.
        assertNull(favs.findByKey("/sdcard/DCIM/b.jpg"));

        favs.remove(found);
        assertNull(favs.findByKey("/sdcard/DCIM/a.jpg"));
        // After removing it, the store is empty, so remove deleted the row rather than just hiding
        // it.
        assertEquals(0, favs.loadAll().size());

        // a favourite without a path is refused
        assertThrows(RuntimeException.class, () -> favs.insert(favs.createEntity(1L), 1L));
    }

    @Test
    public void albumsAreStoredFoundByPathAndRemoved() {
        AlbumRepository albums = DataAccess.getAlbumRepository();
        // An album needs both a name and a path; the path is the lookup key.
        AlbumRecord record = albums.createEntity(2000L);
        record.setName("trip");
        record.setPath("/sdcard/SC/trip");
        albums.insert(record, 2000L);

        AlbumRecord found = albums.findByKey("/sdcard/SC/trip");
        assertEquals("trip", found.getName());
        albums.remove(found);
        assertNull(albums.findByKey("/sdcard/SC/trip"));

        // an album without a name is refused
        AlbumRecord unnamed = albums.createEntity(1L);
        unnamed.setPath("/sdcard/SC/x");
        assertThrows(RuntimeException.class, () -> albums.insert(unnamed, 1L));
    }

    @Test
    public void usageCountsUpdateTheStoredRow() {
        UsageRecorder.getInstance().saveFirstCount(1);
        UsageRecorder.getInstance().saveSecondCount(1);
        List<UsageRecord> rows = DatabaseManager.getInstance().getDaoSession()
                .getElementIabDao().loadAll();
        // Saving both counters leaves one row holding both values, not a row per counter.
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getFirstCount());
        assertEquals(1, rows.get(0).getSecondCount());

        UsageRecorder.getInstance().resetToday();
        UsageRecord reset = DatabaseManager.getInstance().getDaoSession()
                .getElementIabDao().loadAll().get(0);
        // resetToday rewrites the existing row, which is read back again here.
        assertEquals(0, reset.getFirstCount());
    }
}
