/*
 * Background task that posts the user's feedback text as a single form field to a configured
 * address through HttpHelper.Post. Back on the main thread, it tells the listener whether a
 * non-empty reply came back.
 */
package com.talvefen.ree;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

public class FeedbackTask extends AsyncTask<Object, Void, String> {

    private Context context;
    private FeedbackListener listener;
    private String text;

    public FeedbackTask(Context c, FeedbackListener l, String feedbackText) {
        context = c;
        listener = l;
        text = feedbackText;
    }

    @Override
    protected String doInBackground(Object... params) {
        String result = null;

        try {

            Map<String, String> pairs = new HashMap<String, String>();
            pairs.put(EncryptedStrings.get(context, R.string.NumerousLanguagesPractice), text);

            result = HttpHelper.Post(
                    EncryptedStrings.get(context, R.string.MixtureJawaindonesianYetSurpluses),
                    pairs);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        // Any non-empty body counts as sent; null from a thrown exception and an empty reply both
        // go to onFeedbackFail.
        if (null != s && s.length() > 0) {
            listener.onFeedbackSent();
        } else {
            listener.onFeedbackFail();
        }
        super.onPostExecute(s);
    }

    public interface FeedbackListener {
        void onFeedbackSent();
        void onFeedbackFail();
    }
}
