/*
 * Drives the main activity's toolbar menu and its ad container under Robolectric, against the
 * local WebStandIn server on port 8765. click hands a menu item to onOptionsItemSelected and
 * returns the next activity the application was asked to start, so each menu check reads the
 * outgoing intent. changes records the views that enter and leave the ad container. The ad test
 * advances the main looper's clock in 15 second steps and appends a line to the hosts file. It
 * then checks that the container shows a notice in place of the banner and that playing is
 * refused.
 */
package com.talvefen.ree;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 and 15 of issue 8: the menu's outside intents and the ads' fallback and ad-block hold. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndAdsTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class; every test here loads its lists from this port.
        standin.WebStandIn.start(8765);
    }

    static Intent click(SpiceReferenceseditRose a, int item) {
        // The item is taken from the toolbar's real menu, so the handler sees it with its own id.
        a.onOptionsItemSelected(((Toolbar) a.findViewById(R.id.mountainousschoolacehindustry)).getMenu().findItem(item));
        // getNextStartedActivity removes the intent it returns, so clicking items one after
        // another pairs each item with its own intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void shareRateAndFollowStartTheirIntents() throws Exception {
        SpiceReferenceseditRose a = StartAndSearchTest.start(null);
        Intent share = click(a, R.id.oliverchainpatronfourship);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("Share", share.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text must carry the server's base URL.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://localhost:8765/"));

        Intent rate = click(a, R.id.fallscommencedstrivesroberthistoryedit);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.talvefen.ree", rate.getDataString());

        assertEquals("http://localhost:8765/follow/facebook", click(a, R.id.queennotvastjointlyreadingedit).getDataString());
        Intent twitter = click(a, R.id.fieldsconduitbeliefsown);
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals("http://localhost:8765/follow/twitter", twitter.getDataString());
        // After the two follow items have been clicked, the default preferences hold followed set
        // to true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("followed", false));
    }

    /** The views added to (+) and removed from (-) the ad container from now on. */
    static List<String> changes(LinearLayout ads) {
        final List<String> changes = new ArrayList<>();
        // A ViewGroup keeps a single hierarchy listener, so this call replaces any listener
        // already set on the container.
        ads.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                // Only the simple class name is kept; that is how the assertions tell a Banner
                // view from the LinearLayout notice.
                changes.add("+" + child.getClass().getSimpleName());
            }

            public void onChildViewRemoved(View parent, View child) {
                changes.add("-" + child.getClass().getSimpleName());
            }
        });
        // The list stays empty until the looper runs, so callers read it only after advancing the
        // clock.
        return changes;
    }

    @Test
    public void adsFallBackToStartAppAndAdBlockHoldsPlay() throws Exception {
        SpiceReferenceseditRose a = StartAndSearchTest.start(null);
        LinearLayout ads = (LinearLayout) a.findViewById(R.id.historyeditnationtangerangrelatively);
        List<String> changes = changes(ads);
        // Every 15 s without an ad the activity loads a banner: the stand-ins report no fill, and the
        // StartApp banner put in its place fails too and is taken away
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(Arrays.asList("+Banner", "-Banner"), changes);
        assertEquals(0, ads.getChildCount());

        // The file is saved byte for byte and written back in finally, so a failed wait still
        // leaves it as it was for other tests.
        byte[] hosts = Files.readAllBytes(Paths.get("/etc/hosts"));
        try {
            // Opened in append mode, so the existing host entries stay in place and only the
            // marker line is added.
            try (FileOutputStream out = new FileOutputStream("/etc/hosts", true)) {
                out.write("\n# admob blocked by MenuAndAdsTest\n".getBytes("UTF-8"));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        } finally {
            Files.write(Paths.get("/etc/hosts"), hosts);
        }
        // The second round repeats the failed banner, then adds the LinearLayout notice, which
        // stays in the container.
        assertEquals(Arrays.asList("+Banner", "-Banner", "+Banner", "-Banner", "+LinearLayout"), changes);
        assertEquals("Ads keep this app free. Please turn off your ad blocker.",
                ((TextView) ads.findViewById(R.id.patrickdirectionislam)).getText().toString());
        // Tapping the notice's button explains the block in a dialog.
        ads.findViewById(R.id.directionnagapuramincreasinglyover).performClick();
        assertEquals("Ad blocker found", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());

        RecyclerView rv = (RecyclerView) a.findViewById(R.id.preislamictourames);
        // Tapping the first row's control while the block is detected opens a refusal dialog, and
        // that item's streamStatus stays 0.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.shortmalaccacultivationhighway).performClick();
        AlertDialog held = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Playing is turned off while an ad blocker is on.", ((TextView) held.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, StartAndSearchTest.list(a).getItem(0).streamStatus);
    }

    @Test
    public void bannerLoopEndsWithTheActivity() throws Exception {
        SpiceReferenceseditRose a = StartAndSearchTest.start(null);
        List<String> changes = changes((LinearLayout) a.findViewById(R.id.historyeditnationtangerangrelatively));
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Pause, stop and destroy run in lifecycle order.
        system.callActivityOnPause(a);
        system.callActivityOnStop(a);
        system.callActivityOnDestroy(a);
        // 30 s would cover two 15 s banner rounds, so an empty list shows the banner work ended
        // with the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(new ArrayList<String>(), changes);
    }
}
