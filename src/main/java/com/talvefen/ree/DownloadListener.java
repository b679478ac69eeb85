package com.talvefen.ree;

/**
 * Callbacks for the download lifecycle: start, conversion progress, error with the engine it
 * happened in, and completion.
 */
public interface DownloadListener {

    public abstract void onDownloadStarted(Track t, boolean isStream, int type);

    public abstract void onConvertingProgressChange(Track t, boolean isStream, int convertingProgressRate, int progress);

    public abstract void onDownloadError(Track t, boolean isStream, int engineId, String error, int type);

    /**
     * The type and engineId come in a different order than in onDownloadError, so implementations
     * must match them by position.
     */
    public abstract void onDownloadComplete(Track t, boolean isStream, String url, int type, int engineId);
}
