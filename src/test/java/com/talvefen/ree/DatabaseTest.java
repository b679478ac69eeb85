/*
 * Checks DatabaseHelper's download records, which are keyed by video id and type. The tests store
 * records with DownloadTask.TYPE_AUDIO and TYPE_VIDEO and read them back as types 0 and 1. They
 * cover lookup, paths, newest-first listing per type, and deletion of one type only.
 */
package com.talvefen.ree;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The download records (DatabaseHelper) that the drawers, the list and the services read. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Formats each record as id=title@path in list order, so one string comparison checks both the
     * order and the fields.
     */
    static String paths(List<DownloadedTrack> tracks) {
        List<String> out = new ArrayList<>();
        for (DownloadedTrack t : tracks) {
            out.add(t.videoId + "=" + t.title + "@" + t.path);
        }
        return out.toString();
    }

    @Test
    public void recordsAreKeptPerVideoAndType() {
        // Clears the singleton field, so getInstance builds a new helper for this test's
        // application.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "mInstance", null);
        DatabaseHelper db = DatabaseHelper.getInstance(DownloadTest.app());
        db.addDownload("a1", "/d/A.mp3", "A", DownloadTask.TYPE_AUDIO);
        db.addDownload("a1", "/d/A.mp4", "A", DownloadTask.TYPE_VIDEO);
        // Apostrophes in the id, path and title check that quoted values are stored and found
        // again.
        db.addDownload("it's", "/d/B's.mp3", "B's", DownloadTask.TYPE_AUDIO);

        assertTrue(db.isDownloaded("a1", 0));
        assertTrue(db.isDownloaded("a1", 1));
        assertTrue(db.isDownloaded("it's", 0));
        assertFalse(db.isDownloaded("it's", 1));
        assertFalse(db.isDownloaded("zz", 0));
        assertEquals("/d/A.mp4", db.getPath("a1", 1));
        assertEquals("/d/B's.mp3", db.getPath("it's", 0));
        // A type with no record gives a null path.
        assertNull(db.getPath("it's", 1));
        // newest first, one type at a time
        assertEquals("[it's=B's@/d/B's.mp3, a1=A@/d/A.mp3]", paths(db.getDownloadedTracks(0)));
        assertEquals("[a1=A@/d/A.mp4]", paths(db.getDownloadedTracks(1)));

        // Deleting the audio record returns true and leaves the video record of the same id in
        // place.
        assertTrue(db.delete("a1", 0));
        assertFalse(db.isDownloaded("a1", 0));
        assertEquals("/d/A.mp4", db.getPath("a1", 1));
        assertEquals("[it's=B's@/d/B's.mp3]", paths(db.getDownloadedTracks(0)));
    }
}
