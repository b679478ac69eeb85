/*
 * Checks duration parsing, duration display and one search path under Robolectric. DetailsTask
 * turns ISO 8601 duration strings into milliseconds, and Track formats milliseconds for display.
 * SearchTask reports a query to its listener, first when it starts and then when it completes. The
 * search test needs the local WebStandIn server on port 8765, whose answers fix the expected track
 * URLs.
 */
package com.talvefen.ree;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The rules that search and details rest on: duration formats and the search task's answers. */
@RunWith(RobolectricTestRunner.class)
public class FormatsTest {
    /**
     * Robolectric's application context, shared by every test here and passed to DetailsTask,
     * Track and SearchTask alike.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void isoDurationsConvertToMilliseconds() {
        DetailsTask details = new DetailsTask(null, context);
        assertEquals(0L, details.getDuration("PT0S"));
        assertEquals(59000L, details.getDuration("PT59S"));
        assertEquals(60000L, details.getDuration("PT1M"));
        assertEquals(3600000L, details.getDuration("PT1H"));
        // The parts add up: 1 h is 3600000, plus 2 × 60000 for the minutes, plus 5 × 1000 for the
        // seconds, giving 3725000. The next case shows that a missing minutes part counts as zero.
        assertEquals(3725000L, details.getDuration("PT1H2M5S"));
        assertEquals(36005000L, details.getDuration("PT10H5S"));
    }

    @Test
    public void durationsShowAsMinutesBelowAnHourAndWithHoursFromIt() {
        Track t = new Track(context, "t", "c", null, null, "v", false, false);
        List<String> shown = new ArrayList<>();
        // -1 marks an unknown duration and shows as dashes. 3599000 is the last value below an
        // hour and shows as 59:59, while 3600000 switches to the h:mm:ss form.
        for (long ms : new long[]{-1, 0, 59000, 3599000, 3600000, 3725000}) {
            t.duration = ms;
            shown.add(t.getDuration(context));
        }
        assertEquals(Arrays.asList("--:--", "0:00", "0:59", "59:59", "1:00:00", "1:02:05"), shown);
    }

    @Test
    public void searchTaskTurnsDefaultSuggestionIntoItsCategoryList() throws Exception {
        standin.WebStandIn.start(8765);
        final List<String> calls = new ArrayList<>();
        SearchTask.SearchListener listener = new SearchTask.SearchListener() {
            public void onSearchStarted(String query, boolean newSearch) {
                calls.add("started " + query);
            }

            public void onSearchCompleted(ArrayList<Track> tracks, String pageToken, boolean newSearch, int total) {
                StringBuilder b = new StringBuilder("completed " + total + " " + pageToken);
                for (Track t : tracks) {
                    b.append(' ').append(t.youtubeURL);
                }
                calls.add(b.toString());
            }

            public void onSearchError(int reason) {
                calls.add("error " + reason);
            }
        };
        // Running on the thread pool lets the task work in the background while this thread polls
        // until both listener calls have been recorded.
        new SearchTask("Dangdut hits", null, true, context, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        AppUser.idleUntil(() -> calls.size() == 2);
        // The order of the list is checked too, so the started call must come before the completed
        // one; total 2 and a null page token are what this query's answer gives.
        assertEquals(Arrays.asList("started Dangdut hits", "completed 2 null http://localhost:8765/watch?v=dG4-hujan01"
                + " http://localhost:8765/watch?v=kP_goyang02"), calls);
    }
}
