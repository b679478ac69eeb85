package com.talvefen.ree;

/**
 * Callbacks for the download lifecycle: start, conversion progress, error with the phase it
 * happened in, and completion.
 */
public interface DownloadListener {

    public abstract void onDownloadStarted(Track t, boolean asMp3, int type);

    public abstract void onConvertingProgressChange(Track t, boolean asMp3, int convertingProgressRate, int progress);

    public abstract void onDownloadError(Track t, boolean asMp3, int phase, String error, int type);

    public abstract void onDownloadComplete(Track t, boolean asMp3, String path, int enginesUsedCount, int type);
}
