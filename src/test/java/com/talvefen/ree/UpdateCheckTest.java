/*
 * Tests the update check run at app start and how its answer is applied. updateCheckOnStart starts
 * the app three times under system properties that shape the answer, and checks the engines and
 * successor package taken from it, the offer and install of a newer version, and a forced update
 * that blocks downloads. enginesOfTheAnswerAreTakenUnlessTheListIsEmpty runs UpdateCheckTask
 * directly, with this class as its listener, and waits for OnCheckCompleted through the completed
 * flag. Every property and the static engine list are restored in finally blocks so that later
 * tests see the first state.
 */
package com.talvefen.ree;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 10 (the update check on start) and the handling of the check's answer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest implements UpdateCheckTask.CheckListener {

    /**
     * Set only by OnCheckCompleted and polled by check(), which resets it first so that a
     * completion from an earlier run does not count.
     */
    private boolean completed;

    @Test
    public void updateCheckOnStart() throws Exception {
        // The properties add up between the three starts: the second still answers engines 2,10,
        // and the third also keeps versionCode 2.
        try {
            // A current version takes the engines and settings of the answer and is offered no update.
            System.setProperty("standin.engines", "2,10");
            SpiceReferenceseditRose activity = AppUser.start(true);
            // ENGINES is static, so the answer's list reaches every later DownloadTask.
            assertArrayEquals(new int[]{2, 10}, DownloadTask.ENGINES);
            assertEquals("com.talvefen.ree.plus", PreferenceManager.getDefaultSharedPreferences(activity).getString("successor_package", null));
            assertFalse(AppUser.dialogTexts().contains("Update available"));
            assertFalse(AppUser.dialogTexts().contains("Update required"));

            // An older version: the update is downloaded and handed to the installer.
            System.setProperty("standin.update.versionCode", "2");
            activity = AppUser.start(true);
            assertTrue(AppUser.texts(AppUser.dialog().getWindow().getDecorView()).startsWith("Update available|"));
            // The neutral button is the one that takes the update here.
            AppUser.click(DialogInterface.BUTTON_NEUTRAL);
            // settle idles the looper until nothing new starts, so the download completes and the
            // install intent reaches OTHERS_STARTED.
            AppStart.settle();
            // OTHERS_STARTED is cleared only for a new application, so earlier entries may remain
            // and the newest one is taken.
            Intent install = AppStart.OTHERS_STARTED.get(AppStart.OTHERS_STARTED.size() - 1);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content://com.talvefen.ree.fileprovider/external/Ree/update.apk", install.getData().toString());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // The file is found from the app's directory plus the URI's last segment, update.apk.
            try (ZipInputStream apk = new ZipInputStream(new FileInputStream(new File(SpiceReferenceseditRose.getDir(activity), install.getData().getLastPathSegment())))) {
                apk.getNextEntry();
                // The first zip entry must hold versionCode=2, which shows the saved file is the
                // update from this answer.
                assertTrue(new String(apk.readAllBytes(), StandardCharsets.UTF_8).contains("versionCode=2"));
            }
            // The activity finishes once the installer has been started.
            assertTrue(activity.isFinishing());

            // A forced update put off with "Later": downloads go to engine 9000, which fails and asks for the update.
            System.setProperty("standin.update.force", "true");
            activity = AppUser.start(true);
            assertTrue(AppUser.texts(AppUser.dialog().getWindow().getDecorView()).startsWith("Update required|"));
            AppUser.click(DialogInterface.BUTTON_NEGATIVE);
            AppUser.click(DialogInterface.BUTTON_POSITIVE);
            String videoId = AppUser.tapAudio(activity, 0);
            // The failed download reports its dialog asynchronously, so the check is polled rather
            // than asserted at once.
            AppUser.until(() -> AppUser.texts(AppUser.dialog().getWindow().getDecorView()).contains("Downloading and playing need"));
            assertTrue(AppUser.texts(AppUser.dialog().getWindow().getDecorView()).startsWith("Update required|Downloading and playing need"));
            // After the failure nothing is recorded as downloaded for this video at index 0.
            assertFalse(DatabaseHelper.getInstance(activity).isDownloaded(videoId, 0));
        } finally {
            System.clearProperty("standin.engines");
            System.clearProperty("standin.update.versionCode");
            System.clearProperty("standin.update.force");
        }
    }

    @Test
    public void enginesOfTheAnswerAreTakenUnlessTheListIsEmpty() throws Exception {
        // Kept so that the finally block can restore the static list for other tests.
        int[] engines = DownloadTask.ENGINES;
        // The check asks the web server on port 8765, the default port that AppStart.main also
        // uses.
        standin.WebStandIn.startIfFree(8765);
        try {
            System.setProperty("standin.engines", "10,1");
            check();
            assertArrayEquals(new int[]{10, 1}, DownloadTask.ENGINES);
            // An empty answer must leave the list from the previous check, 10,1, rather than
            // clearing it.
            System.setProperty("standin.engines", "");
            check();
            assertArrayEquals(new int[]{10, 1}, DownloadTask.ENGINES);
        } finally {
            DownloadTask.ENGINES = engines;
            System.clearProperty("standin.engines");
        }
    }

    private void check() throws Exception {
        completed = false;
        new UpdateCheckTask(AppUser.app(), this).execute();
        AppUser.idleUntil(() -> completed);
        assertTrue(completed);
    }

    /**
     * Only completion matters to these checks, so the advertise and update callbacks do nothing.
     */
    @Override
    public void OnAdvertise(int id, String title, String description, String updatePlayLink) {
    }

    @Override
    public void OnUpdated(String newVersion, boolean force, boolean offstore, String link) {
    }

    @Override
    public void OnCheckCompleted() {
        completed = true;
    }
}
