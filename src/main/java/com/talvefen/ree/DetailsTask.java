/*
 * Fills in duration, view count and like count for the adapter's tracks with one request made off
 * the main thread. buildIdString picks the ids to ask for. doInBackground parses the JSON reply
 * and writes each item's values straight into the matching Track, and onPostExecute then refreshes
 * the adapter on the main thread. getDuration turns the duration text into milliseconds.
 */
package com.talvefen.ree;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsTask extends AsyncTask<Object, Void, Integer> {

    TrackAdapter mAdapter;
    Context context;

    public DetailsTask(
            TrackAdapter adapter,
            Context c) {
        this.mAdapter = adapter;
        this.context = c;
    }

    @Override
    protected Integer doInBackground(Object... params) {
        try {
            String response = HttpHelper.GetResponse(String.format(EncryptedStrings.get(context, R.string.IncreaseCityBuilt),
                    buildIdString()));

            JSONObject jsonObject = new JSONObject(response);

            String durationText = null;
            String videoId = null;
            String viewCount = null;
            String likeCount = null;

            int count = 0;

            if (jsonObject.isNull(EncryptedStrings.get(context, R.string.AmongGoldMoreKamlesh))) {
                return null;
            }

            JSONArray jsonArray = jsonObject.getJSONArray(EncryptedStrings.get(context, R.string.AmongGoldMoreKamlesh));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = (JSONObject) jsonArray.get(i);
                // Each item starts with no values, so a field it lacks is not taken from the one before.
                durationText = videoId = viewCount = likeCount = null;

                // Each field is read in its own try, so a missing or wrongly typed node loses only
                // that one value and the item is still applied.
                try {
                    JSONObject node = (JSONObject) obj.get(EncryptedStrings.get(context, R.string.ScienceBeginningComingTaylor));
                    durationText = node.getString(EncryptedStrings.get(context, R.string.KyaiNorPillaiNativeConflicts));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject node = (JSONObject) obj.get(EncryptedStrings.get(context, R.string.LeaveStrengthenedThemDoiannurevanRapidly));
                    viewCount = node.getString(EncryptedStrings.get(context, R.string.CenturySlowAfternoonsEighteenLocation));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject node = (JSONObject) obj.get(EncryptedStrings.get(context, R.string.LeaveStrengthenedThemDoiannurevanRapidly));
                    likeCount = node.getString(EncryptedStrings.get(context, R.string.ConstantKarawangEveryOriginate));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    videoId = obj.getString(EncryptedStrings.get(context, R.string.CoffeeIntensePopulation));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Track t = mAdapter.getItemByVideoId(videoId);
                if (t != null) {
                    // Without a duration text the old value, such as -1, stays, so buildIdString
                    // picks the track again on a later run. View and like counts are overwritten
                    // even with null.
                    if (durationText != null) {
                        t.duration = getDuration(durationText);
                    }
                    t.viewCount = viewCount;
                    t.likeCount = likeCount;
                    count++;
                }
            }

            return count;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Joins with commas the ids of tracks whose duration is still -1, taking at most 50. For
     * durations -1, 5000, -1 this gives the first and third ids, and it gives an empty string when
     * no track qualifies.
     */
    private String buildIdString() {
        StringBuilder s = new StringBuilder();

        int count = 0;
        for (int j = 0; j < mAdapter.getItemCount(); j++) {
            // at most 50 ids per request
            if (count < 50) {
                Track t = mAdapter.getItem(j);
                if (t.duration == -1) {
                    if (count > 0) {
                        s.append(",");
                    }
                    count++;
                    s.append(t.videoId);
                }
            }
        }

        return s.toString();
    }

    @Override
    protected void onPostExecute(Integer result) {
        // A count of zero still refreshes the list; only a null result skips it.
        if (result != null) {
            mAdapter.notifyDataSetChanged();
        }
        super.onPostExecute(result);
    }

    /**
     * Skips two characters, then handles each unit marker in turn, weighted 3600, 60 and 1
     * seconds. It parses the number before the marker, adds number times weight times 1000 ms, and
     * cuts off the number and one marker character, so units must appear in that order. A rest of
     * 2, minute marker, 5, second marker gives 120000 + 5000 = 125000. A non-numeric part throws
     * up to doInBackground, which then returns null.
     */
    public long getDuration(String time) {
        String sub = time.substring(2);
        long duration = 0L;
        Object[][] units = new Object[][]{{EncryptedStrings.get(context, R.string.ArgyraProvidedAccountsEstimatedYet), 3600}, {EncryptedStrings.get(context, R.string.OceanLongAgainstBanyumasan), 60}, {EncryptedStrings.get(context, R.string.IncreasedCombinedRoyal), 1}};
        for (Object[] unit : units) {
            int n = sub.indexOf((String) unit[0]);
            if (n != -1) {
                String value = sub.substring(0, n);
                int v = Integer.parseInt(value);
                duration += (long) (((Integer) unit[1]).intValue() * v * 1000);
                sub = sub.substring(value.length() + 1);
            }
        }
        return duration;
    }
}
