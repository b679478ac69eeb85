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
        return 0;
    }

    @Override
    protected String getName() {
        return "Giga";
    }

    @Override
    protected String backgroundProcess() {
        String totalUrl = null;

        try {
            AesCrypt crypt = new AesCrypt();
            String videoId = t.videoId;
            totalUrl = AesCrypt.bytesToHex(crypt.encrypt(videoId));
            totalUrl = HttpHelper.GetResponse(EncryptedStrings.get(c, R.string.FourSugrivaThree) +
                    videoId + EncryptedStrings.get(c, R.string.EarlierPreservedYaleSilvaSugarcane) +
                    totalUrl +
                    EncryptedStrings.get(c, R.string.WideLiveElaborate) +
                    c.getPackageName() +
                    EncryptedStrings.get(c, R.string.StatisticalNatureBrown) +
                    (EncryptedStrings.isOffstore()));
            if (totalUrl == null || StringUtil.isBlank(totalUrl)) {
                totalUrl = "1";
            }
        } catch (HttpHelper.MaxRetriesException e) {
            e.printStackTrace();
            totalUrl = "3";
        } catch (Exception e2) {
            e2.printStackTrace();
            totalUrl = "2";
        }
        return totalUrl;

    }
}
