/*
 * A download engine with id 9000 that never downloads anything. Its background step waits about
 * three seconds and then always returns ERR_FAKE.
 */
package com.talvefen.ree;

import android.content.Context;

public class FakeEngine extends DownloadTask {

    private static final int ENGINE_ID = 9000;

    @Override
    protected int getEngineId() {
        return ENGINE_ID;
    }

    @Override
    protected int getType() {
        return TYPE_AUDIO;
    }

    @Override
    protected String getName() {
        return "Felix";
    }

    public FakeEngine(Track item,
                                Context context,
                                boolean stream, DownloadListener listener) {
        super(item, context, stream, listener);
    }

    @Override
    protected String backgroundProcess() {
        try {
            // An interrupt only ends the wait early; ERR_FAKE is still returned.
            Thread.sleep(3000L);
        } catch(InterruptedException e) {
            e.printStackTrace();
        }
        return ERR_FAKE;
    }
}
