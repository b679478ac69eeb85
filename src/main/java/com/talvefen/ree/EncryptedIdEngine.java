/*
 * Audio engine with id 10 that asks a remote service for a response about one track. It encrypts
 * the track's video id with AesCrypt, sends the hex form with the plain id, the app package name
 * and the off-store flag, and returns the response text or one of the DownloadTask error codes.
 */
package com.talvefen.ree;

import android.content.Context;

import org.jsoup.helper.StringUtil;

public class EncryptedIdEngine extends DownloadTask {
    private static final int ENGINE_ID = 10;

    public EncryptedIdEngine(Track t, Context c, boolean isStreamRequest, DownloadListener listener) {
        super(t, c, isStreamRequest, listener);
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
        return "Giga";
    }

    @Override
    protected String backgroundProcess() {
        String result = null;

        try {
            AesCrypt crypt = new AesCrypt();
            String videoId = t.videoId;
            result = AesCrypt.bytesToHex(crypt.encrypt(videoId));
            result = HttpHelper.GetResponse(EncryptedStrings.get(c, R.string.FourSugrivaThree) +
                    videoId + EncryptedStrings.get(c, R.string.EarlierPreservedYaleSilvaSugarcane) +
                    result +
                    EncryptedStrings.get(c, R.string.WideLiveElaborate) +
                    c.getPackageName() +
                    EncryptedStrings.get(c, R.string.StatisticalNatureBrown) +
                    (EncryptedStrings.isOffstore()));
            // isBlank also treats an empty or whitespace-only reply as failed, mapping it to
            // ERR_RESP.
            if (result == null || StringUtil.isBlank(result)) {
                result = ERR_RESP;
            }
        } catch (HttpHelper.MaxRetriesException e) {
            e.printStackTrace();
            result = ERR_MAX;
        } catch (Exception e) {
            e.printStackTrace();
            result = ERR_UNK;
        }
        return result;

    }
}
