/*
 * Turns a track's videoId into a direct audio link as a DownloadTask with engine id 2 and type
 * TYPE_AUDIO. backgroundProcess fetches a JSON response from a URL built from a fixed prefix plus
 * the videoId. When a status field equals an expected value and a link field is present, it
 * returns another fixed prefix joined to that field.
 */
package com.talvefen.ree;

import android.content.Context;

import org.json.JSONObject;

public class Mp3LinkEngine extends DownloadTask {

    private static final int ENGINE_ID = 2;

    public Mp3LinkEngine(Track t, Context c, boolean isStream, DownloadListener l) {
        super(t, c, isStream, l);
    }

    @Override
    public int getEngineId() {
        return Mp3LinkEngine.ENGINE_ID;
    }

    @Override
    protected int getType() {
        return TYPE_AUDIO;
    }

    @Override
    protected String getName() {
        return EncryptedStrings.get(c, R.string.ChoicePercentLarger);
    }

    /**
     * Returns the link on success, ERR_MAX when HttpHelper gives up retrying, or ERR_UNK on any
     * other failure. A well-formed response without the expected status or link field returns
     * null. Callers receive links and error codes in the same String.
     */
    @Override
    protected String backgroundProcess() {
        String error = null;
        String result = null;
        try {
            String response = HttpHelper.GetResponse(EncryptedStrings.get(c, R.string.KongPresenceDistant) + t.videoId);
            JSONObject json = new JSONObject(response);

            // an unexpected format yields null
            if (json.has(EncryptedStrings.get(c, R.string.HealthJakartaCityIntenseLegends)) && json.getString(EncryptedStrings.get(c, R.string.HealthJakartaCityIntenseLegends)).equals(EncryptedStrings.get(c, R.string.FurtherRiversArchitectureLife))) {
                if (json.has(EncryptedStrings.get(c, R.string.TirtaDoiscienceMarchDueYale))) {
                    //Format ok. Lets get the emitted MP3 Link.
                    String mp3String = json.getString(EncryptedStrings.get(c, R.string.TirtaDoiscienceMarchDueYale));

                    result = EncryptedStrings.get(c, R.string.PreservePusatTelegraphMotorways) + mp3String;
                }
            }
        } catch (HttpHelper.MaxRetriesException mre) {
            mre.printStackTrace();
            error = ERR_MAX;
        } catch (Exception e) {
            e.printStackTrace();
            error = ERR_UNK;
        }
        return result != null ? result : error;
    }

}
