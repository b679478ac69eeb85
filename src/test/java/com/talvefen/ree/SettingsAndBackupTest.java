/*
 * Covers the settings sheet, a backup taken before a reinstall, and the
 * SettingsSaver/SettingsReader round trip under Robolectric. The first two tests work through the
 * activity's menu and dialogs. The third calls the saver and reader directly and waits on
 * finished, a latch that this class's own listener callbacks count down. Between saving and
 * reading, the preferences and the downloads database are wiped, so every value checked afterwards
 * must have come back from the saved copy.
 */
package com.talvefen.ree;

import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceFragmentCompat;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 (the settings sheet and the download service reading it) and 11 (backup and restore), and the settings round trip. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndBackupTest implements SettingsSaver.SettingsSaverListener, SettingsReader.SettingsReaderListener {

    /**
     * A new one-count latch is made before each saveSettings or readSettings call, because a
     * CountDownLatch cannot be reset. The matching Finished callback releases it, and the test
     * waits at most 10 s.
     */
    private CountDownLatch finished;

    @Test
    public void settingsSheetDecidesTheTagsOfDownloads() throws Exception {
        SpiceReferenceseditRose activity = AppUser.start(true);
        shadowOf(activity).clickMenuItem(R.id.independenceeditsilversultanate);
        AppStart.settle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_settings");
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) sheet.getChildFragmentManager().getFragments().get(0);
        CheckBoxPreference tags = (CheckBoxPreference) screen.findPreference("write_tags");
        assertTrue(sheet.getDialog().isShowing());
        assertEquals("Write title and artist", tags.getTitle());
        assertTrue(tags.isChecked());

        // Each row click toggles its checkbox: Write title and artist goes from checked to off,
        // and Add cover art is toggled. The file downloaded next shows both choices.
        AppUser.clickRow(screen.getListView(), "Write title and artist");
        AppUser.clickRow(screen.getListView(), "Add cover art");
        // ISO-8859-1 maps each byte to exactly one char, so frame ids such as TIT2 and APIC can be
        // searched as text.
        String mp3 = new String(Files.readAllBytes(AppUser.downloadAudio(activity, 0).toPath()), StandardCharsets.ISO_8859_1);
        assertFalse(tags.isChecked());
        assertTrue(mp3.startsWith("ID3"));
        assertFalse("no title frame", mp3.contains("TIT2"));
        assertTrue("cover frame", mp3.contains("APIC"));
    }

    @Test
    public void backupBeforeAnUpdateIsRestoredAfterReinstalling() throws Exception {
        SpiceReferenceseditRose activity = AppUser.start(true);
        File mp3 = AppUser.downloadAudio(activity, 1);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // commit writes at once, unlike apply, so the backup taken next already sees cover_art.
        prefs.edit().putBoolean("cover_art", true).commit();
        shadowOf(activity).clickMenuItem(R.id.mosquehistoricalcommon);
        AppUser.click(DialogInterface.BUTTON_POSITIVE);
        AppStart.settle();
        // Confirming the backup dialog ends with the activity finishing.
        assertTrue(activity.isFinishing());

        // Reinstalled: no preferences, no database, storage not granted yet; the download folder stays.
        prefs.edit().clear().commit();
        assertTrue(activity.deleteDatabase("downloads.db"));
        AppStart.newProcess();
        SpiceReferenceseditRose restarted = AppUser.start(false);
        shadowOf(AppUser.app()).grantPermissions(AppUser.STORAGE);
        // The grant is set on the shadow first, so later permission checks pass. The two 0 results
        // are PackageManager.PERMISSION_GRANTED.
        restarted.onRequestPermissionsResult(133, AppUser.STORAGE, new int[]{0, 0});
        AppUser.until(() -> ShadowToast.showedToast("Your settings and downloads were restored."));

        // The saved cover_art value and the settings_restored flag are back, and the one download
        // recorded earlier is listed again with its original path.
        assertTrue(prefs.getBoolean("cover_art", false));
        assertTrue(prefs.getBoolean("settings_restored", false));
        IncludedWorldcatHighland left = (IncludedWorldcatHighland) restarted.getSupportFragmentManager().findFragmentById(R.id.ijenshrinebeliefhimethnic);
        assertEquals(1, left.getAdapter().getItemCount());
        assertEquals(mp3.getPath(), DatabaseHelper.getInstance(restarted).getDownloadedTracks(0).get(0).path);
    }

    @Test
    public void settingsRoundTripRestoresValuesAndRecordsOfExistingFiles() throws Exception {
        Application app = AppUser.app();
        // Clearing the singleton's static field stops getInstance from returning a helper left
        // from an earlier test.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "mInstance", null);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("write_tags", false).putString("id", "check-7").putInt("launch_count", 9).putLong("last_update_check", 1L << 40)
                .putString("update_package", "com.talvefen.ree").putString("successor_package", "com.talvefen.ree.plus").commit();
        // The expected map is taken before saving. update_package and successor_package are
        // removed and settings_restored is added, so the final check requires the round trip to
        // drop the first two and set the third.
        Map<String, Object> expected = new HashMap<>(prefs.getAll());
        expected.remove("update_package");
        expected.remove("successor_package");
        expected.put("settings_restored", true);
        File dir = SpiceReferenceseditRose.getDir(app);
        File audio = new File(dir, "a.mp3"), video = new File(dir, "v.mp4");
        // Only two of the three recorded downloads get a file; gone.mp3 is never created.
        assertTrue(audio.createNewFile() && video.createNewFile());
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        db.addDownload("audio1", audio.getPath(), "Audio one", 0);
        db.addDownload("video1", video.getPath(), "Video one", 1);
        db.addDownload("gone1", new File(dir, "gone.mp3").getPath(), "Gone", 0);

        finished = new CountDownLatch(1);
        new SettingsSaver(app, this).saveSettings();
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        prefs.edit().clear().commit();
        // The helper is closed before its database is deleted, and the singleton is cleared again
        // so that reading goes through a new helper on a new database.
        db.close();
        assertTrue(app.deleteDatabase("downloads.db"));
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "mInstance", null);
        finished = new CountDownLatch(1);
        new SettingsReader(app, this).readSettings();
        assertTrue(finished.await(10, TimeUnit.SECONDS));

        assertEquals(expected, prefs.getAll());
        db = DatabaseHelper.getInstance(app);
        // Type 0 lists the audio records. Only Audio one comes back, because the record for Gone
        // points to a file that does not exist.
        assertEquals("[Audio one]", db.getDownloadedTracks(0).toString());
        // The video record returns with its path unchanged.
        assertEquals(video.getPath(), db.getPath("video1", 1));
    }

    /**
     * Empty, because only the finished callbacks drive the latch.
     */
    @Override
    public void onSettingsSavingStarted() {
    }

    @Override
    public void onSettingsSavingFinished() {
        finished.countDown();
    }

    @Override
    public void onSettingsReadingStarted() {
    }

    @Override
    public void onSettingsReadingFinished() {
        finished.countDown();
    }
}
