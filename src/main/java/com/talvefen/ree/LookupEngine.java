/*
 * Audio download engine with id 1 that sends a GET to a configured prefix followed by the track's
 * youtubeURL, expects a JSON reply, and returns one named field from it as the download result.
 */
package com.talvefen.ree;

import android.content.Context;

import org.json.JSONObject;

public class LookupEngine extends DownloadTask {

    private static final int ENGINE_ID = 1;

    public LookupEngine(Track track, Context c, boolean isStream, DownloadListener listener) {
        super(track, c, isStream, listener);
    }

    @Override
    public int getEngineId() {
        return ENGINE_ID;
    }
    @Override
    protected int getType() {
        return TYPE_AUDIO;
    }

    @Override
    protected String getName() {
        return EncryptedStrings.get(c, R.string.WanitaExtinctIncluded);
    }

    @Override
    protected String backgroundProcess() {
        String result = null;
        try {
            String urlInfo = HttpHelper.GetResponse(EncryptedStrings.get(c, R.string.ButSeriesHighly) + t.youtubeURL);
            JSONObject json = new JSONObject(urlInfo);
            // A reply without the field gives null rather than an error code; too many retries map
            // to ERR_MAX, and any other failure, including unparsable JSON, maps to ERR_UNK.
            result = json.has(EncryptedStrings.get(c, R.string.TigersResultsRichestJoseph)) ? json.getString(EncryptedStrings.get(c, R.string.TigersResultsRichestJoseph)) : null;
        } catch (HttpHelper.MaxRetriesException e) { 	// 重试太多次
            e.printStackTrace();
            result = ERR_MAX;
        } catch (Exception e) { 	// 其他错误
            e.printStackTrace();
            result = ERR_UNK;
        }
        return result;
    }

}
