package com.talvefen.ree;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's steps for the tests of jobs 9 to 14; Robolectric does the system's part through AppStart. */
final class AppUser {
    /**
     * Both storage permissions are always granted or denied together.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app from the launcher, storage granted or not. */
    static SpiceReferenceseditRose start(boolean storageGranted) throws Exception {
        standin.WebStandIn.startIfFree(8765);
        if (storageGranted) {
            shadowOf(app()).grantPermissions(STORAGE);
        } else {
            shadowOf(app()).denyPermissions(STORAGE);
        }
        // Launches through the launcher intent, as a user would. The cast assumes that start ends
        // in this activity.
        return (SpiceReferenceseditRose) AppStart.follow(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), "com.talvefen.ree.BasePnerbitArchivedIncomes"));
    }

    /** Lets the app work (services started, results delivered) until done or about half a minute. */
    static void until(BooleanSupplier done) throws Exception {
        // At most 15 settle rounds. There is no assertion on timeout, so callers must check the
        // outcome themselves.
        for (int i = 0; i < 15 && !done.getAsBoolean(); i++) {
            AppStart.settle();
        }
    }

    /** Lets the main looper run, its clock going on with real time, until done (async work arrives), at most 30 s. */
    static void idleUntil(BooleanSupplier done) throws Exception {
        // 600 rounds of 50 ms give the 30 s limit. The sleep lets real background threads progress
        // while the looper clock moves on.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static String texts(View view) {
        // Each text ends in "|", so a search for "Ann|" does not match "Anna". Texts are collected
        // depth first.
        StringBuilder b = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            b.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return b.toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the button of the latest dialog; its click arrives through the main looper. */
    static void click(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        // Runs the main looper so the click's handlers run before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogTexts() {
        StringBuilder b = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            b.append(texts(d.getWindow().getDecorView()));
        }
        return b.toString();
    }

    /** Clicks the row of the list that shows the text. */
    static void clickRow(RecyclerView list, String text) {
        // Without measure and layout the list has no child views. 1000×2000 limits the search to
        // rows that fit in that area.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text + "|")) {
                // Every matching row is clicked, not only the first.
                list.getChildAt(i).performClick();
            }
        }
    }

    /** Taps the MP3 button of the result at the position; its video id. */
    static String tapAudio(SpiceReferenceseditRose activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.preislamictourames);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.directionnagapuramincreasinglyover).performClick();
        // The id comes from the adapter's item, not from the row's views.
        return ((TrackAdapter) list.getAdapter()).getItem(position).videoId;
    }

    /** Taps the MP3 button and waits for the finished download's record; its file. */
    static File downloadAudio(SpiceReferenceseditRose activity, int position) throws Exception {
        String videoId = tapAudio(activity, position);
        DatabaseHelper db = DatabaseHelper.getInstance(activity);
        // Waits for the kind 0 record, the same kind that getPath reads below.
        until(() -> db.isDownloaded(videoId, 0));
        return new File(db.getPath(videoId, 0));
    }
}
