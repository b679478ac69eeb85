/*
 * Exercises playback in the AlthoughConnectingHelpedBlitar service, the two drawers that list
 * downloaded audio and video, and the two-tap delete in DownloadedAdapter. It runs under
 * Robolectric with the WebStandIn server on port 8765. ShadowMediaPlayer needs media info
 * registered for a source before it can prepare it, so playable must run for each path or URL
 * before the player opens it. earlier copies the server's media into the download folder and
 * records it in DatabaseHelper, as if downloaded in an earlier session. item, row, s and the other
 * shared helpers come from DownloadTest, and most steps call AppStart.settle so posted work has
 * run before the assertions.
 */
package com.talvefen.ree;

import android.content.DialogInterface;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static com.talvefen.ree.DownloadTest.app;
import static com.talvefen.ree.DownloadTest.dir;
import static com.talvefen.ree.DownloadTest.item;
import static com.talvefen.ree.DownloadTest.lastOther;
import static com.talvefen.ree.DownloadTest.row;
import static com.talvefen.ree.DownloadTest.s;
import static com.talvefen.ree.DownloadTest.shows;
import static com.talvefen.ree.AppUser.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 (streaming) and 8 (the drawers of downloaded files), and the two-tap delete. */
@RunWith(RobolectricTestRunner.class)
public class StreamAndDrawerTest {

    static AlthoughConnectingHelpedBlitar player() throws Exception {
        // AppStart.service gives a ServiceController, and get returns the service instance, so
        // tests can read its mPlayer field directly.
        return (AlthoughConnectingHelpedBlitar) AppStart.service(new Intent(app(), AlthoughConnectingHelpedBlitar.class)).get();
    }

    static void playable(String source) {
        // MediaInfo(148000, 0) gives a 148 s duration and a preparation delay of 0, so preparing
        // finishes as soon as the looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(148000, 0));
    }

    static DownloadedAdapter.ViewHolder entry(SpiceReferenceseditRose a, int fragmentId, int position) {
        // The fragment's root view is the RecyclerView itself, hence the cast of getView.
        RecyclerView list = (RecyclerView) a.getSupportFragmentManager().findFragmentById(fragmentId).getView();
        // Gives null if that row is not laid out.
        return (DownloadedAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** A file downloaded in an earlier session: the stand-in's media in the download folder, recorded. */
    static File earlier(String videoId, String title, int type) throws Exception {
        // Type 0 gets .mp3 and any other type .mp4, matching the type passed to addDownload below.
        File file = new File(dir(), title + (type == 0 ? ".mp3" : ".mp4"));
        // The folder may not exist yet in a fresh test file system.
        file.getParentFile().mkdirs();
        // The server serves the media under /media/ plus the video id and extension, and
        // Files.copy fails if the target file already exists.
        try (InputStream in = new URL("http://localhost:8765/media/" + videoId + (type == 0 ? ".mp3" : ".mp4")).openStream()) {
            Files.copy(in, file.toPath());
        }
        DatabaseHelper.getInstance(app()).addDownload(videoId, file.getAbsolutePath(), title, type);
        return file;
    }

    @Test
    public void streamPlaysInTheBoundServiceUntilStopped() throws Exception {
        SpiceReferenceseditRose a = start(true);
        final Track t = item(a, 0);
        row(a, 0).mPlayButton.performClick();
        // The stream link is resolved in the background. Its media info can be registered only
        // once the link is known, and settle then lets the player prepare.
        AppUser.idleUntil(() -> t.resolvedDownloadLink != null);
        playable(t.resolvedDownloadLink);
        AppStart.settle();
        View bar = a.findViewById(R.id.fifthperspectivemeaningknownendangered);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(t.title, ((TextView) bar.findViewById(R.id.londonsacredrose)).getText().toString());
        // The row's play button changes label while the track plays and changes back when playback
        // stops.
        assertEquals(s(R.string.ExceptionalCourtPopulationUsurpedEastwest), row(a, 0).mPlayButton.getText().toString());
        assertTrue(player().mPlayer.isPlaying());

        // Stopping from the bar hides it, restores the row label and leaves mPlayer null.
        bar.findViewById(R.id.coffeetogetherare).performClick();
        AppStart.settle();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(s(R.string.LanguageseditCompanyAwakening), row(a, 0).mPlayButton.getText().toString());
        assertNull(player().mPlayer);
    }

    @Test
    public void drawersPlayStopDeleteMissingAndOpenVideo() throws Exception {
        DownloadTest.fresh();
        // Two audio records and one video record. The second audio file is deleted later to reach
        // the missing-file path.
        File audio = earlier("kD4_bus0010", "Little Sprouts - Wheels on the Bus (Live)", 0);
        File gone = earlier("zX9_summer4", "Nova Bloom - Summer Static", 0);
        earlier("pQ7-sunrise", "Lumen Park - Sunrise Avenue (Live)", 1);
        SpiceReferenceseditRose a = start(true);
        int left = R.id.ijenshrinebeliefhimethnic;
        View bar = a.findViewById(R.id.fifthperspectivemeaningknownendangered);
        // The popular list's first row is kD4_bus0010, so its audio button shows the downloaded
        // label.
        assertEquals(s(R.string.SuchHawkeagleExport), row(a, 0).mAudioDownloadButton.getText().toString());
        // newest first: the missing one, then the audio
        assertEquals("Nova Bloom - Summer Static", entry(a, left, 0).textView.getText().toString());

        // Play and stop the downloaded file.
        playable(audio.getAbsolutePath());
        // A tap on the audio entry plays it; a second tap on the same entry stops it, clearing the
        // selection and restoring the icon label.
        entry(a, left, 1).itemView.performClick();
        AppStart.settle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(entry(a, left, 1).itemView.isSelected());
        assertEquals(s(R.string.LanguageseditCompanyAwakening), entry(a, left, 1).icon.getText().toString());
        entry(a, left, 1).itemView.performClick();
        AppStart.settle();
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(entry(a, left, 1).itemView.isSelected());
        assertEquals(s(R.string.EmpireStoryBuffaloBukuDespite), entry(a, left, 1).icon.getText().toString());

        // A file deleted outside the app is reported missing and taken off the list.
        assertTrue(gone.delete());
        // The missing file is found only when tapped. Confirming the dialog deletes its record and
        // leaves one entry.
        entry(a, left, 0).itemView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), s(R.string.YieldsContentsAcademyHayam)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertFalse(DatabaseHelper.getInstance(a).isDownloaded("zX9_summer4", 0));
        assertEquals(1, DownloadTest.drawerCount(a, left));

        // Two-tap delete of the playing file: the first tap asks, the second stops and deletes.
        entry(a, left, 0).itemView.performClick();
        AppStart.settle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The first tap only relabels the button, and the file still exists. The second tap stops
        // playback, then deletes the file and its record.
        entry(a, left, 0).delete.performClick();
        assertEquals(s(R.string.CimanukHindubuddhistMeanEncyclopediaResult), entry(a, left, 0).delete.getText().toString());
        assertTrue(audio.exists());
        entry(a, left, 0).delete.performClick();
        AppStart.settle();
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(audio.exists());
        assertNull(DatabaseHelper.getInstance(a).getPath("kD4_bus0010", 0));
        assertEquals(0, DownloadTest.drawerCount(a, left));
        // Row 0 of the popular list is the same video, so its audio button goes back to the label
        // shown for a track that is not downloaded.
        assertEquals(s(R.string.EmpireStoryBuffaloBukuDespite), row(a, 0).mAudioDownloadButton.getText().toString());

        // Open the downloaded video.
        entry(a, R.id.nationsthenchina, 0).itemView.performClick();
        AppStart.settle();
        assertEquals(Intent.ACTION_VIEW, lastOther().getAction());
        assertEquals("video/mp4", lastOther().getType());
        assertEquals("/external/Ree/Lumen Park - Sunrise Avenue (Live).mp4", lastOther().getData().getPath());
        // Masking isolates the read-grant bit, so other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, lastOther().getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void boundPlayerPausesResumesAndOutlivesStops() throws Exception {
        DownloadTest.fresh();
        File audio = earlier("kD4_bus0010", "Little Sprouts - Wheels on the Bus (Live)", 0);
        playable(audio.getAbsolutePath());
        final List<Integer> codes = new ArrayList<>();
        ResultReceiver receiver = new ResultReceiver(null) {
            protected void onReceiveResult(int code, Bundle data) {
                codes.add(code);
            }
        };
        // The play intent carries the ResultReceiver and the DownloadedTrack under string-resource
        // keys. A ResultReceiver made with a null handler runs onReceiveResult on the sender's
        // thread, so codes fill without a separate handler.
        Intent play = new Intent(app(), AlthoughConnectingHelpedBlitar.class).putExtra(s(R.string.PossessionsCapitaPromoted), receiver)
                .putExtra(s(R.string.CityGroupLivedAppreciativeEconomic), new DownloadedTrack("Bus", audio.getAbsolutePath(), "kD4_bus0010"));
        ServiceController<? extends Service> service = AppStart.service(play);
        AlthoughConnectingHelpedBlitar p = (AlthoughConnectingHelpedBlitar) service.get();
        // startCommand(0, 1) delivers the play intent with flags 0 and start id 1, and 1.5 s of
        // clock lets progress updates reach the receiver.
        service.withIntent(play).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(codes.contains(AlthoughConnectingHelpedBlitar.UPDATE_PLAY_PROGRESS_DOWNLOADED));

        // A bound client pauses, then resumes: the progress goes on.
        p.pauseMusic();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Codes from the paused stretch are dropped, so only updates after resume count.
        codes.clear();
        p.resumeMusic();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(p.mPlayer.isPlaying());
        assertTrue(codes.toString(), codes.contains(AlthoughConnectingHelpedBlitar.UPDATE_PLAY_PROGRESS_DOWNLOADED));

        // Stopped from the notification, the player is gone; the client's pause and resume do nothing.
        Intent stop = new Intent(app(), AlthoughConnectingHelpedBlitar.class).putExtra(s(R.string.ShivaLeadersTjahaja), true);
        // After this stop command mPlayer is null, and pauseMusic and resumeMusic must then return
        // without touching a player.
        service.withIntent(stop).startCommand(0, 2);
        p.pauseMusic();
        p.resumeMusic();
        assertNull(p.mPlayer);

        // A missing file leaves an idle player, which is released when the service ends (stop is not valid there).
        Intent missing = new Intent(app(), AlthoughConnectingHelpedBlitar.class)
                .putExtra(s(R.string.CityGroupLivedAppreciativeEconomic), new DownloadedTrack("Gone", "/none/gone.mp3", "zX9_summer4"));
        // The path /none/gone.mp3 does not exist, so the service answers with
        // MISSING_FILE_DOWNLOADED as its latest code.
        service.withIntent(missing).startCommand(0, 3);
        assertEquals(AlthoughConnectingHelpedBlitar.MISSING_FILE_DOWNLOADED, (int) codes.get(codes.size() - 1));
        // ASSERT makes any call that the idle state does not allow fail the test, so the release
        // during destroy must avoid such calls.
        shadowOf(p.mPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // A reference is kept because destroy sets mPlayer to null; END is the state a MediaPlayer
        // reaches after release.
        MediaPlayer idle = p.mPlayer;
        service.destroy();
        assertNull(p.mPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(idle).getState());
    }

    @Test
    public void deleteNeedsTwoTapsOnTheSameLabel() {
        final List<String> heard = new ArrayList<>();
        // Only onStop and onDelete are recorded, so heard shows what the taps trigger and in what
        // order.
        DownloadedAdapter.DownloadedAdapterListener listener = new DownloadedAdapter.DownloadedAdapterListener() {
            public void onPlay(DownloadedTrack track) {
            }

            public void onStop(DownloadedTrack model) {
                heard.add("stop " + model.videoId);
            }

            public void onDelete(DownloadedTrack model, int type) {
                heard.add("delete " + model.videoId + " " + type);
            }

            public void onPlayVideo(DownloadedTrack model) {
            }

            public void onPlayFileNotFoundError(DownloadedTrack model, int type) {
            }
        };
        DownloadedTrack playing = new DownloadedTrack("A", "/none/a.mp4", "a");
        // Marked playing, so deleting it must stop it first.
        playing.isPlaying = true;
        // The type 1 given here is the type that onDelete reports back.
        DownloadedAdapter adapter = new DownloadedAdapter(new ArrayList<>(Arrays.asList(playing,
                new DownloadedTrack("B", "/none/b.mp4", "b"))), listener, 1);
        FrameLayout parent = new FrameLayout(new ContextThemeWrapper(app(), R.style.AppTheme));
        DownloadedAdapter.ViewHolder h = adapter.onCreateViewHolder(parent, 0);
        // The holder's view is attached to a themed parent before binding, as it would be inside a
        // list.
        parent.addView(h.itemView);
        adapter.onBindViewHolder(h, 0);
        // The first tap on position 0 only changes the label.
        h.delete.performClick();
        assertEquals(s(R.string.CimanukHindubuddhistMeanEncyclopediaResult), h.delete.getText().toString());
        // A rebind shows the first label again, so one more tap still only asks.
        adapter.onBindViewHolder(h, 0);
        h.delete.performClick();
        assertTrue(heard.isEmpty());
        // The second tap on the same label calls onStop, then onDelete, and the adapter drops the
        // item, leaving 1.
        h.delete.performClick();
        assertEquals(Arrays.asList("stop a", "delete a 1"), heard);
        assertEquals(1, adapter.getItemCount());
    }
}
