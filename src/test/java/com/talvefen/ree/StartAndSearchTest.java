/*
 * Launches the app as the launcher does and checks start-up, the popular list, searching, paging,
 * suggestions and track details against the local WebStandIn server on port 8765. start follows a
 * launcher intent through AppStart to the main activity. The other static helpers read that
 * activity's RecyclerView adapter, deliver search intents through onNewIntent and query the
 * suggestions provider directly. Lists and rows fill from background requests, so tests wait with
 * AppUser.idleUntil before asserting; checking earlier would see an empty or stale list.
 * MenuAndAdsTest reuses start and list.
 */
package com.talvefen.ree;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.acra.ACRA;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-4 of issue 8, each run from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSearchTest {

    @BeforeClass
    public static void server() throws Exception {
        standin.WebStandIn.start(8765);
    }

    static SpiceReferenceseditRose start(String id) throws Exception {
        // The intent names BasePnerbitArchivedIncomes, yet a SpiceReferenceseditRose is returned,
        // so AppStart.follow must pass through to the activity it starts.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), "com.talvefen.ree.BasePnerbitArchivedIncomes");
        if (id != null) {
            // The first test checks that this id reaches the main activity's intent.
            launcher.putExtra("id", id);
        }
        return (SpiceReferenceseditRose) AppStart.follow(launcher);
    }

    static TrackAdapter list(Activity a) {
        return (TrackAdapter) ((RecyclerView) a.findViewById(R.id.preislamictourames)).getAdapter();
    }

    static List<String> ids(Activity a) {
        List<String> ids = new ArrayList<>();
        // Keeps adapter order, so comparing these lists also checks the ordering.
        for (Track t : list(a).getData()) {
            ids.add(t.videoId);
        }
        return ids;
    }

    static void search(SpiceReferenceseditRose a, String query) {
        // The search arrives as ACTION_SEARCH with the query under SearchManager.QUERY, the shape
        // the platform's search UI sends.
        a.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
    }

    static List<String> suggestions(String query) {
        // The URI is made from the provider's authority and the standard suggestion path. The
        // query goes in selectionArgs, and an empty string yields the default and recent entries.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://"
                + HayamChainMarchTimeKangeanese.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY), null, " ?", new String[]{query}, null);
        List<String> texts = new ArrayList<>();
        while (c.moveToNext()) {
            // Only SUGGEST_COLUMN_TEXT_1 is read, in the cursor's order.
            texts.add(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
        c.close();
        return texts;
    }

    static String text(RecyclerView rv, int position, int id) {
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        // Gives null while the row is not laid out, so idleUntil conditions can go on polling.
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void startSetsUpAcraForwardsIdAndShowsPopularListOfRegion() throws Exception {
        SpiceReferenceseditRose a = start("abc");
        // ACRA's form URI points at the local server on port 8765.
        assertEquals("http://localhost:8765/acra/report", ACRA.getConfig().formUri());
        assertEquals("abc", a.getIntent().getStringExtra("id"));
        // Locale en_US: the US entries of the catalog by views
        assertEquals(Arrays.asList("kD4_bus0010", "zX9_summer4", "pQ7-sunrise", "mB8_garage6", "jZ3-night07"), ids(a));
        assertEquals("Popular", ((TabLayout) a.findViewById(R.id.exportprovinceballetfundamental)).getTabAt(0).getText());
    }

    @Test
    public void blockedLocaleEndsStartUp() throws Exception {
        // Switching the qualifiers to zh-rCN makes start-up throw AllowedException out of
        // AppStart.follow.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        try {
            start(null);
            fail("started under a blocked locale");
        } catch (AllowedException expected) {
            // The catch block also checks that no further activity was started.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }

    @Test
    public void searchPagesRefreshesAndKeepsHistory() throws Exception {
        final SpiceReferenceseditRose a = start(null);
        final RecyclerView rv = (RecyclerView) a.findViewById(R.id.preislamictourames);
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) a.findViewById(R.id.kambanganfaunalocalspestilencestatus);
        TabLayout tabs = (TabLayout) a.findViewById(R.id.exportprovinceballetfundamental);
        // The user searches once the popular list of the start is shown (else it may arrive last and replace the results)
        AppUser.idleUntil(() -> list(a).getItemCount() > 0);
        search(a, "Live");
        // Both the duration text and the thumbnail must be present, so the row is fully bound
        // before it is read.
        AppUser.idleUntil(() -> "3:35".equals(text(rv, 0, R.id.denselysupplytourism))
                && ((ImageView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.variationsmuslimpowers)).getDrawable() != null);
        assertEquals("Live", tabs.getTabAt(0).getText());
        assertEquals("Sari Dewi - Hujan di Jendela (Live)", text(rv, 0, R.id.historicdidadministered));
        assertEquals("Sari Dewi Official", text(rv, 0, R.id.perscholarhighestpointworksleopard));
        assertEquals(5, list(a).getItemCount());
        // Reaching the last of 5 rows loads a next page that adds one item. Scrolling to the new
        // end adds nothing, so this result has 6 entries in all.
        rv.smoothScrollToPosition(4);
        AppUser.idleUntil(() -> list(a).getItemCount() == 6);
        assertEquals("cL6-moon011", ids(a).get(5));
        rv.smoothScrollToPosition(5);
        AppStart.settle();
        assertEquals(6, list(a).getItemCount());

        // The query Live is kept in history in lower case, and clearing history through the menu
        // removes it from the default suggestions.
        assertTrue(suggestions("").contains("live"));
        Toolbar bar = (Toolbar) a.findViewById(R.id.mountainousschoolacehindustry);
        a.onOptionsItemSelected(bar.getMenu().findItem(R.id.bandungchurchempireimporteddominant));
        assertEquals("Search history cleared", ShadowToast.getTextOfLatestToast());
        assertFalse(suggestions("").contains("live"));

        // An empty result: the tab names the query over an empty list; the code shows no other message
        search(a, "zzqx");
        AppUser.idleUntil(() -> !refresh.isRefreshing());
        assertEquals("zzqx", tabs.getTabAt(0).getText());
        assertEquals(0, list(a).getItemCount());
        // Refresh is disabled after an empty answer but enabled after a failed request.
        assertFalse(refresh.isEnabled());

        // A failed request: an empty list and pull to refresh offered, which then searches again
        standin.WebStandIn.stop();
        try {
            search(a, "blue");
            AppUser.idleUntil(() -> !refresh.isRefreshing());
            assertEquals(0, list(a).getItemCount());
            assertTrue(refresh.isEnabled());
        } finally {
            standin.WebStandIn.start(8765);
        }
        // onRefresh repeats the last query, blue, which the server now answers with two results.
        a.onRefresh();
        AppUser.idleUntil(() -> list(a).getItemCount() == 2);
        assertEquals(Arrays.asList("rK2-thunder", "jZ5_blue008"), ids(a));
    }

    @Test
    public void suggestionsGiveDefaultsRecentQueriesAndServerSuggestions() throws Exception {
        SpiceReferenceseditRose a = start(null);
        // Searching a watch URL adds nothing to history, according to the expected lists; only
        // summer follows the five defaults.
        search(a, "http://localhost:8765/watch?v=pQ7-sunrise");
        search(a, "Summer");
        AppUser.idleUntil(() -> suggestions("").contains("summer"));
        assertEquals(Arrays.asList("Pop hits", "Rock classics", "Jazz evenings", "Kids songs", "Classical music", "summer"), suggestions(""));
        // For the prefix su, the recent query summer comes first, then the server's suggestions in
        // lower case.
        assertEquals(Arrays.asList("summer", "lumen park - sunrise avenue (live)", "nova bloom - summer static"), suggestions("su"));
    }

    @Test
    public void detailsFillDurationsViewsLikesAndInfoDialog() throws Exception {
        final SpiceReferenceseditRose a = start(null);
        final RecyclerView rv = (RecyclerView) a.findViewById(R.id.preislamictourames);
        // 148000 ms is 148 s, which shows as 2:28.
        AppUser.idleUntil(() -> "2:28".equals(text(rv, 0, R.id.denselysupplytourism)));
        List<String> details = new ArrayList<>();
        for (Track t : list(a).getData()) {
            // A missing like count prints as null rather than 0, as mB8_garage6 shows.
            details.add(t.videoId + " " + t.duration + " " + t.viewCount + " " + t.likeCount);
        }
        assertEquals(Arrays.asList("kD4_bus0010 148000 4300000 27000", "zX9_summer4 183000 3120000 88000",
                "pQ7-sunrise 198000 2450000 51000", "mB8_garage6 241000 431000 null", "jZ3-night07 402000 210400 3900"), details);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.annuallyonessoutheast).performClick();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        // In the en_US locale counts are grouped with commas, so 4300000 shows as 4,300,000.
        assertEquals("Little Sprouts - Wheels on the Bus (Live)\nViews: 4,300,000\nLikes: 27,000\nAudio file: not downloaded"
                + "\nVideo file: not downloaded", ((TextView) info.findViewById(android.R.id.message)).getText().toString());
    }
}
