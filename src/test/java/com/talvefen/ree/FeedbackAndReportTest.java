package com.talvefen.ree;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 (feedback from the menu) and 14 (crash reports through ACRA), and the feedback's failure. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAndReportTest implements FeedbackTask.FeedbackListener {

    /**
     * These paths are relative to the working directory, where the server writes.
     */
    private static final File FEEDBACK = new File("target/standin/feedback"), REPORTS = new File("target/standin/acra");
    private String outcome;

    /** How many of the files that the server stored in the folder hold the text. */
    private static int holding(File folder, String text) {
        int count = 0;
        // A missing folder counts as holding nothing.
        for (File file : folder.exists() ? folder.listFiles() : new File[0]) {
            try {
                count += new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(text) ? 1 : 0;
            } catch (IOException e) {
                // The IOException is wrapped because holding runs inside a BooleanSupplier, which
                // cannot throw checked exceptions.
                throw new UncheckedIOException(e);
            }
        }
        return count;
    }

    private static String feedback(SpiceReferenceseditRose activity, String message) throws Exception {
        // Opens the menu item, types the message into the dialog and confirms. It returns the
        // activity's texts, each followed by "|", which is why the expected messages end with "|".
        shadowOf(activity).clickMenuItem(R.id.migrationtahunlarger);
        ((EditText) AppUser.dialog().findViewById(R.id.patrickdirectionislam)).setText(message);
        AppUser.click(DialogInterface.BUTTON_POSITIVE);
        AppStart.settle();
        return AppUser.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void feedbackFromTheMenuIsStoredAndAnEmptyOneRefused() throws Exception {
        SpiceReferenceseditRose activity = AppUser.start(true);
        String message = "Thumbnails load slowly " + System.nanoTime();
        assertTrue(feedback(activity, message).contains("Thank you! Your feedback was sent.|"));
        assertEquals(1, holding(FEEDBACK, message));
        // Counts the files after the first post, so a refused blank message must leave the count
        // unchanged.
        int stored = FEEDBACK.list().length;
        assertTrue(feedback(activity, " \n ").contains("Please write a message first.|"));
        assertEquals(stored, FEEDBACK.list().length);
    }

    @Test
    public void failedFeedbackPostIsReported() throws Exception {
        standin.WebStandIn.startIfFree(8765);
        // A store path under /dev/null cannot be created, so the server's save fails and the test
        // expects the failure callback.
        System.setProperty("standin.store", "/dev/null/standin");
        try {
            new FeedbackTask(AppUser.app(), this, "Lost message").execute();
            AppUser.idleUntil(() -> outcome != null);
        } finally {
            // Cleared in finally, so later tests store normally even if this one fails.
            System.clearProperty("standin.store");
        }
        assertEquals("failed", outcome);
    }

    @Test
    public void reportedErrorReachesTheServerThroughAcra() throws Exception {
        AppUser.start(true);
        String marker = "Crash marker " + System.nanoTime();
        SpiceReferenceseditRose.report(new IllegalStateException(marker));
        // Waits up to fifteen settle rounds, then requires exactly one stored report with the
        // marker.
        AppUser.until(() -> holding(REPORTS, marker) > 0);
        assertEquals(1, holding(REPORTS, marker));
    }

    @Override
    public void onFeedbackSent() {
        outcome = "sent";
    }

    @Override
    public void onFeedbackFail() {
        outcome = "failed";
    }
}
