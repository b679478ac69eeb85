/*
 * Base class for background fetch tasks that report to a DownloadListener. onPreExecute announces
 * the start with the track, the stream flag and the subclass's type. doInBackground runs the
 * subclass's backgroundProcess off the main thread. onPostExecute sorts the returned string into a
 * completion callback or an error callback. Subclasses supply the name, engine id, type and the
 * work itself, and the track, context, stream flag and listener are fixed at construction.
 */
package com.talvefen.ree;

import android.content.Context;
import android.os.AsyncTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public abstract class DownloadTask extends AsyncTask<Object, Integer, String> {
    /**
     * Error codes are single-digit strings, so none of them parses as a URL, which lets
     * onPostExecute tell them apart from a successful result.
     */
    public static final String ERR_NET = "0";
    public static final String ERR_RESP = "1";
    public static final String ERR_UNK = "2";
    public static final String ERR_MAX = "3";
    public static final String ERR_TOO_LONG = "4";
    public static final String ERR_FAKE = "5";
    public static int[] ENGINES = {0, 2, 1, 10};

    public static final int TYPE_AUDIO = 0;
    public static final int TYPE_VIDEO = 1;

    Track t;
    Context c;
    boolean isStreamRequest;
    DownloadListener listener;

    public DownloadTask(Track track, Context context, boolean isStreamRequest, DownloadListener listener){
        this.t = track;
        this.c = context;
        this.isStreamRequest = isStreamRequest;
        this.listener = listener;
    }

    protected abstract String getName();
    protected abstract int getEngineId();
    protected abstract String backgroundProcess();
    protected abstract int getType();

    @Override
    protected void onPreExecute(){
        listener.onDownloadStarted(t, isStreamRequest, getType());
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        return backgroundProcess();
    }

    @Override
    protected void onPostExecute(String result){
        // For example, a result of "3" reaches the listener as ERR_MAX, while null, "7" or "2"
        // reaches it as ERR_UNK.
        try{
            // Success is decided only by whether the result parses as a URL. A null result or an
            // error code makes this constructor throw; the subclass's error code is then passed
            // on, and anything else is reported as ERR_UNK.
            new URL(result);
            //success
            listener.onDownloadComplete(t, isStreamRequest, result, getType(), getEngineId());
        }catch(MalformedURLException e){
            //error
            listener.onDownloadError(t, isStreamRequest, getEngineId(), Arrays.asList(ERR_NET, ERR_RESP, ERR_MAX, ERR_TOO_LONG, ERR_FAKE).contains(result) ? result : ERR_UNK, getType());
        }
        super.onPostExecute(result);
    }
}
