package com.talvefen.ree;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.talvefen.ree.AppUser.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 (audio download), 6 (video download), 16 (storage) and the engine rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String s(int id) {
        return app().getString(id);
    }

    /** The server up, and no state left from an earlier app. */
    static void fresh() throws Exception {
        // Unlike AppUser.start, this opens no activity; it is used where the test builds its own
        // service intent.
        standin.WebStandIn.start(8765);
        AppStart.newProcess();
    }

    static TrackAdapter.ViewHolder row(Activity a, int position) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.preislamictourames);
        // RecyclerView returns null for a position that has no bound view, so callers use rows
        // that are already laid out.
        return (TrackAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    static Track item(Activity a, int position) {
        return ((TrackAdapter) ((RecyclerView) a.findViewById(R.id.preislamictourames)).getAdapter()).getItem(position);
    }

    /** Lets the app run as AppStart does (services started) until the condition holds. */
    static void settleUntil(Callable<Boolean> condition) throws Exception {
        // Gives the app up to eight settle rounds and then asserts, so a condition that never
        // holds fails the test instead of passing silently.
        for (int i = 0; i < 8 && !condition.call(); i++) {
            AppStart.settle();
        }
        assertTrue(condition.call());
    }

    static Intent lastOther() {
        // Takes the latest intent the app started; an empty list throws IndexOutOfBoundsException.
        return AppStart.OTHERS_STARTED.get(AppStart.OTHERS_STARTED.size() - 1);
    }

    static File dir() {
        return new File(Environment.getExternalStorageDirectory(), s(R.string.RiauTiesAffordMountainsStandardsoriginal));
    }

    static int drawerCount(SpiceReferenceseditRose a, int fragmentId) {
        // Assumes the fragment's root view is the RecyclerView itself.
        return ((RecyclerView) a.getSupportFragmentManager().findFragmentById(fragmentId).getView()).getAdapter().getItemCount();
    }

    @After
    public void clearServerEngines() {
        System.clearProperty("standin.engines");
        System.clearProperty("standin.e0.polls");
    }

    @Test
    public void audioDownloadCancelRetryAndSecondRequest() throws Exception {
        SpiceReferenceseditRose a = start(true);
        final Track t = item(a, 0);
        assertEquals("Little Sprouts - Wheels on the Bus (Live)", t.title);
        row(a, 0).mAudioDownloadButton.performClick();
        // The download service is started by hand only after the track's audio status reaches 5.
        AppUser.idleUntil(() -> t.audioDownloadStatus == 5);
        // The user cancels at once: the app's string lock is held so the transfer cannot end first.
        synchronized (EncryptedStrings.class) {
            // The click queued the download intent, which runs with start id 1; the second click
            // queues the stop intent, which runs with start id 2 while the download is still held
            // back.
            Intent download = shadowOf(app()).getNextStartedService();
            AppStart.service(download).withIntent(download).startCommand(0, 1);
            row(a, 0).mAudioDownloadButton.performClick();
            Intent stop = shadowOf(app()).getNextStartedService();
            AppStart.service(stop).withIntent(stop).startCommand(0, 2);
        }
        // Settles only after the lock is released, so the cancel has already been handled when the
        // download resumes.
        AppStart.settle();
        assertEquals(0, t.audioDownloadStatus);
        assertEquals(s(R.string.GodNatureUpdated), t.status);
        // An existing but empty folder shows that the cancelled transfer left no partial file.
        assertEquals(0, dir().list().length);

        row(a, 0).mAudioDownloadButton.performClick();
        // A third click downloads fully this time.
        settleUntil(() -> t.audioDownloadStatus == 3);
        File file = new File(dir(), t.title + ".mp3");
        assertEquals(file, t.audioFile);
        assertEquals(s(R.string.SuchHawkeagleExport), row(a, 0).mAudioDownloadButton.getText().toString());
        // The tag splits the track title at " - ": "Little Sprouts - Wheels on the Bus (Live)"
        // gives the artist "Little Sprouts" and the title "Wheels on the Bus (Live)". A frame
        // count above zero shows the file holds real MP3 audio.
        Mp3File mp3 = new Mp3File(file);
        assertEquals("Wheels on the Bus (Live)", mp3.getId3v2Tag().getTitle());
        assertEquals("Little Sprouts", mp3.getId3v2Tag().getArtist());
        assertTrue(mp3.getFrameCount() > 0);
        DatabaseHelper db = DatabaseHelper.getInstance(a);
        assertEquals(file.getAbsolutePath(), db.getPath(t.videoId, 0));
        assertEquals(1, drawerCount(a, R.id.ijenshrinebeliefhimethnic));
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the track's id.
        assertEquals(s(R.string.LatestContainsPurnamaChristian), shadowOf(shadowOf(nm).getNotification(t.id)).getContentText());

        // A second request for the downloaded item opens the file.
        row(a, 0).mAudioDownloadButton.performClick();
        AppStart.settle();
        // The downloaded file is opened through an ACTION_VIEW intent with a content URI from the
        // app's file provider, whose path maps the folder as /external/Ree.
        assertEquals(Intent.ACTION_VIEW, lastOther().getAction());
        assertEquals("audio/mpeg", lastOther().getType());
        assertEquals("com.talvefen.ree.fileprovider", lastOther().getData().getAuthority());
        assertEquals("/external/Ree/" + file.getName(), lastOther().getData().getPath());
    }

    @Test
    public void videoDownloadThroughEngine100() throws Exception {
        SpiceReferenceseditRose a = start(true);
        final Track t = item(a, 1);
        row(a, 1).mVideoDownloadButton.performClick();
        // The video is fetched through engine 100, the engine that reports type 1 in the
        // error-code test.
        settleUntil(() -> t.videoDownloadStatus == 3);
        File file = new File(dir(), t.title + ".mp4");
        assertTrue(file.length() > 4096);
        assertEquals(file.getAbsolutePath(), DatabaseHelper.getInstance(a).getPath(t.videoId, 1));
        // Only the video record exists, so the video drawer holds one entry and the audio drawer
        // none.
        assertFalse(DatabaseHelper.getInstance(a).isDownloaded(t.videoId, 0));
        assertEquals(1, drawerCount(a, R.id.nationsthenchina));
        assertEquals(0, drawerCount(a, R.id.ijenshrinebeliefhimethnic));
        assertEquals(s(R.string.SuchHawkeagleExport), row(a, 1).mVideoDownloadButton.getText().toString());
    }

    @Test
    public void storagePermissionFolderAndFreeSpace() throws Exception {
        // With storage denied, the activity asks for both permissions with request code 133.
        // Robolectric records that request as an ACTION_REQUEST_PERMISSIONS intent among the
        // started activities.
        SpiceReferenceseditRose a = start(false);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        assertEquals(133, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(storage), Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, lastOther().getAction());

        // Denied: the app explains and asks again.
        answer(a, storage, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), s(R.string.DoubledEighteenMainlyTerritorialKraton)));
        // Clears the list so the next lastOther can only be the new request made by the dialog's
        // button.
        AppStart.OTHERS_STARTED.clear();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, lastOther().getAction());
        assertFalse(dir().exists());
        // Granted: the download folder is made.
        shadowOf(app()).grantPermissions(storage);
        answer(a, storage, PackageManager.PERMISSION_GRANTED);
        // The folder is made asynchronously, so the test waits on the looper for it.
        AppUser.idleUntil(() -> dir().isDirectory());

        // The free-space check of the next start warns when less than 100 MB are free.
        SpiceReferenceseditRose b = start(true);
        // The warning must show exactly when free space is below 100 * 1024 * 1024 = 104857600
        // bytes. Only the text before the first "%s" is compared, because the rest is formatted
        // in.
        assertEquals(dir().getFreeSpace() < 100 * 1024 * 1024, shows(b.getWindow().getDecorView(),
                s(R.string.CoordinatesTopographyPersianNearby).split("%s")[0]));
        assertTrue(shows(b.getWindow().getDecorView(), item(b, 0).title));
    }

    /** The user's answer to the last permission request, as the system delivers it. */
    static void answer(Activity a, String[] permissions, int result) {
        // Gives one result per permission, all the same: two permissions denied give {DENIED,
        // DENIED}.
        int[] results = new int[permissions.length];
        Arrays.fill(results, result);
        // Answers the intent that lastOther returns, which is the latest permission request.
        shadowOf(a).receiveResult(lastOther(), Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    static boolean shows(View view, String text) {
        // Matches by prefix and only on visible views, searching depth-first and stopping at the
        // first match.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void enginesFallBackInServerOrderAndShowTheLastError() throws Exception {
        // The server's engine order "1,0" is expected to show up in DownloadTask.ENGINES once the
        // app has started.
        System.setProperty("standin.engines", "1,0");
        SpiceReferenceseditRose a = start(true);
        assertEquals("[1, 0]", Arrays.toString(DownloadTask.ENGINES));
        final Track t = item(a, 0);
        // Points the track at a video id the server does not list, so both engines fail.
        t.youtubeURL = t.youtubeURL.replace(t.videoId, "zz-notlisted");
        t.videoId = "zz-notlisted";
        row(a, 0).mAudioDownloadButton.performClick();
        AppUser.idleUntil(() -> t.audioDownloadStatus == -1);
        assertEquals(Arrays.asList(1, 0), t.triedEngines);
        // engine 1 gave no link (ERR_UNK), engine 0 a bad answer (ERR_RESP): the last one is shown
        assertEquals(s(R.string.MountainsAcceptanceAbove), t.status);
        assertEquals(s(R.string.SpokenMalaccaRegardedDoubledFounded), row(a, 0).mAudioDownloadButton.getText().toString());
        // Asked again, the item starts over from the first engine.
        row(a, 0).mAudioDownloadButton.performClick();
        // The click resets the state at once, before anything settles.
        assertEquals(7, t.audioDownloadStatus);
        assertEquals(0, t.triedEngines.size());
        AppUser.idleUntil(() -> t.audioDownloadStatus == -1);

        // A video has one engine: its error is shown at once.
        final Track v = item(a, 1);
        // Only the URL is changed here, not videoId.
        v.youtubeURL = v.youtubeURL.replace(v.videoId, "zz-notlisted2");
        row(a, 1).mVideoDownloadButton.performClick();
        AppUser.idleUntil(() -> v.videoDownloadStatus == -1);
        assertEquals(s(R.string.MountainsAcceptanceAbove), v.status);
        assertEquals(0, v.triedEngines.size());
    }

    @Test
    public void stalledTransferIsRetriedNotCancelled() throws Exception {
        // Starts the service directly, with no activity.
        fresh();
        shadowOf(app()).grantPermissions(AppUser.STORAGE);
        final List<Integer> codes = new CopyOnWriteArrayList<>();
        // With a null handler, ResultReceiver calls onReceiveResult on the sending thread, so the
        // codes go into a thread-safe list.
        ResultReceiver receiver = new ResultReceiver(null) {
            protected void onReceiveResult(int code, Bundle data) {
                codes.add(code);
            }
        };
        // A server that takes the connection and never answers, so the read times out.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Track t = new Track(app(), "Stalled", "C", null,
                    s(R.string.TirtaRegentsEconomic) + "kD4_bus0010", "kD4_bus0010", false, false);
            // Points the download at the stalled socket.
            t.resolvedDownloadLink = "http://localhost:" + stalled.getLocalPort() + "/media/kD4_bus0010.mp3";
            Intent download = new Intent(app(), StillSemeruVolumePagelaran.class).putExtra(s(R.string.HighlandsBengkuluPeaksDedes), t)
                    .putExtra(s(R.string.ShownExistedBaluranUniversityFormer), 2).putExtra(s(R.string.PossessionsCapitaPromoted), receiver);
            AppStart.service(download).withIntent(download).startCommand(0, 1);
            // Waits up to 400 × 100 ms = 40 s for the second result code.
            for (int i = 0; i < 400 && codes.size() < 2; i++) {
                Thread.sleep(100);
            }
        }
        assertEquals(Arrays.asList(StillSemeruVolumePagelaran.STARTED, StillSemeruVolumePagelaran.FAILED_WILL_RETRY), codes);
        // The retry shows up as the same service being started again.
        assertEquals(StillSemeruVolumePagelaran.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void engineResultsBecomeErrorCodes() throws Exception {
        standin.WebStandIn.start(8765);
        final List<String> heard = new ArrayList<>();
        // Records errors as engine:error:type and completions as engine:url:type.
        DownloadListener listener = new DownloadListener() {
            public void onDownloadStarted(Track t, boolean asMp3, int type) {
            }

            public void onConvertingProgressChange(Track t, boolean asMp3, int rate, int progress) {
            }

            public void onDownloadError(Track t, boolean asMp3, int engine, String error, int type) {
                heard.add(engine + ":" + error + ":" + type);
            }

            public void onDownloadComplete(Track t, boolean asMp3, String url, int type, int engine) {
                heard.add(engine + ":" + url + ":" + type);
            }
        };
        Track t = new Track(app(), "T", "C", null,
                s(R.string.TirtaRegentsEconomic) + "zz-notlisted", "zz-notlisted", false, false);
        Context c = app();
        DownloadTask[] engines = {new PollingEngine(t, c, false, listener),
                new LookupEngine(t, c, false, listener), new Mp3LinkEngine(t, c, false, listener),
                new EncryptedIdEngine(t, c, false, listener), new VideoEngine(t, c, false, listener)};
        // Each engine runs its background step and onPostExecute on the test thread. In order, the
        // five engines report as engines 0, 1, 2, 10 and 100, the last with type 1.
        for (DownloadTask engine : engines) {
            engine.onPostExecute(engine.backgroundProcess());
        }
        // Feeding ERR_MAX straight to onPostExecute gives the entry "2:3:0".
        new Mp3LinkEngine(t, c, false, listener).onPostExecute(DownloadTask.ERR_MAX);
        // A listed video whose conversion job never ends: engine 0 stops polling and reports too many tries.
        System.setProperty("standin.e0.polls", "1000");
        Track listed = new Track(app(), "T", "C", null,
                s(R.string.TirtaRegentsEconomic) + "kD4_bus0010", "kD4_bus0010", false, false);
        DownloadTask polling = new PollingEngine(listed, c, false, listener);
        // Polling runs on another thread and is capped at 150 s; get throws TimeoutException if it
        // runs longer. The result gives "0:3:0".
        polling.onPostExecute(Executors.newSingleThreadExecutor().submit(polling::backgroundProcess).get(150, TimeUnit.SECONDS));
        new FakeEngine(t, c, false, listener).onPostExecute(DownloadTask.ERR_FAKE);
        // A URL result becomes a completion, the final entry.
        new EncryptedIdEngine(t, c, false, listener).onPostExecute("http://localhost:8765/media/x.mp3");
        assertEquals(Arrays.asList("0:1:0", "1:2:0", "2:2:0", "10:1:0", "100:1:1", "2:3:0", "0:3:0", "9000:5:0",
                "10:http://localhost:8765/media/x.mp3:0"), heard);
    }
}
