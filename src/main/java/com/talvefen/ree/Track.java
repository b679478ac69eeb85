/*
 * A serializable record of one video: its metadata, the engines already tried for it, download and
 * stream state, and local audio and video files. getFile first uses the cached audioFile or
 * videoFile if it still exists. Otherwise it asks the database for a path and caches the result
 * through setFile. getDuration formats the millisecond duration with patterns read from decrypted
 * resources.
 */
package com.talvefen.ree;

import android.content.Context;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class Track implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * These codes are used by audioDownloadStatus and videoDownloadStatus. Their numbers do not
     * follow progress order: COMPLETED is 3 while DOWNLOADING is 4.
     */
    public static final int DOWNLOAD_STATUS_DEFAULT = 0;
    public static final int DOWNLOAD_STATUS_COMPLETED = 3;
    public static final int DOWNLOAD_STATUS_ERROR = -1;
    public static final int DOWNLOAD_STATUS_FAILED_WILL_AUTO_RETRY = 2;
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 4;
    public static final int DOWNLOAD_STATUS_QUEUED = 5;
    public static final int DOWNLOAD_STATUS_CONVERTING = 6;
    public static final int DOWNLOAD_STATUS_PREPARING = 7;
    /**
     * Set in the constructor to a random value from 0 to Integer.MAX_VALUE - 1. Nothing checks
     * uniqueness, so two tracks can share an id.
     */
    public int id;

    public static final int STREAM_STATUS_DEFAULT = 0;
    public static final int STREAM_STATUS_BUFFERING = 1;
    public static final int STREAM_STATUS_PLAYING = 2;
    public static final int STREAM_STATUS_PREPARING = 3;
    public int streamStatus = STREAM_STATUS_DEFAULT;
    public String title;
    public String channelTitle;
    public String thumbnailURL;
    public String youtubeURL;
    public String videoId;
    public int engineId;
    public String status = null;
    /**
     * Ids of engines already attempted for this track, kept free of duplicates by addEngine.
     */
    public ArrayList<Integer> triedEngines;
    /**
     * -1 means the length is unknown; getDuration then returns a fixed resource text instead of a
     * time.
     */
    public long duration = -1;
    public String viewCount = "";
    public String likeCount = "";
    public boolean isAudioDownloadedBefore;
    public boolean isVideoDownloadedBefore;

    public Track(Context context, String title, String channelTitle, String thumbnailURL, String youtubeURL, String videoId, boolean isAudioDownloadedBefore, boolean isVideoDownloadedBefore) {
        this.id = (int)(Math.random() * Integer.MAX_VALUE);
        triedEngines = new ArrayList<>();
        this.title = title;
        this.channelTitle = channelTitle;
        this.thumbnailURL = thumbnailURL;
        this.youtubeURL = youtubeURL;
        this.videoId = videoId;
        this.isAudioDownloadedBefore = isAudioDownloadedBefore;
        this.isVideoDownloadedBefore = isVideoDownloadedBefore;
    }

    public void addEngine(int engine) {
        // The int is boxed, so contains compares by value and a repeated id is ignored.
        if(triedEngines.contains(engine) == false) {
            triedEngines.add(engine);
        }
    }

    public void resetEngines() {
        // Replaces the list instead of clearing it, so any reference taken earlier keeps the old
        // contents.
        triedEngines = new ArrayList<>();
    }

    public String getDuration(Context context)
    {
        String durationText = "";
        if (this.duration == -1) {
            durationText = EncryptedStrings.get(context, R.string.RomanMaduransKesehatanAimed);
        }
        else
        {
            // The Calendar is set to today's midnight, and then all the seconds are put into
            // SECOND. The lenient Calendar carries the overflow into minutes and hours. For
            // example, 3,725,000 ms gives 3725 s, which shows as 01:02:05. A duration of 24 hours
            // or more rolls into the next day, so the shown hours start again from zero.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.MILLISECOND, 0);

            cal.set(Calendar.SECOND, (int) (this.duration / 1000));
            // The longer format is used from one hour (3,600,000 ms) on.
            SimpleDateFormat sdf = new SimpleDateFormat(this.duration >= 3600000 ? EncryptedStrings.get(context, R.string.FirstlyThoseAllAreOff) : EncryptedStrings.get(context, R.string.MakingPriorDedicatedSovereignty), Locale.US);

            durationText = sdf.format(cal.getTime());
        }

        return durationText;
    }

    public File videoFile;
    public File audioFile;

    public String getPath(Context context, int playFormat) {
        File file = getFile(context, playFormat);
        if (file != null)
        {
            return file.getAbsolutePath();
        }
        return null;
    }

    public File getFile(Context context, int playFormat)
    {
        try
        {
            // A cached file counts only while it still exists on disk; otherwise the database path
            // is tried.
            if((playFormat == DownloadTask.TYPE_AUDIO) && (audioFile != null) && audioFile.exists())
            {
                return audioFile;
            }
            if ((playFormat == DownloadTask.TYPE_VIDEO) && (videoFile != null) && videoFile.exists())
            {
                return videoFile;
            }
            // If the database returns no path, new File(null) throws a NullPointerException. The
            // catch below handles it, and null is returned.
            String path = DatabaseHelper.getInstance(context).getPath(videoId, playFormat);
            File file = new File(path);
            if(file.exists())
            {
                // Caches the found file so later calls skip the database lookup.
                setFile(file, playFormat);
                return file;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    public void setFile(File file, int playFormat)
    {
        // Any playFormat other than TYPE_AUDIO is stored as the video file.
        if (playFormat == DownloadTask.TYPE_AUDIO)
        {
            audioFile = file;
        }
        else
        {
            videoFile = file;
        }
    }
    public String resolvedDownloadLink = null;
    public int retries = 0;
    public int audioDownloadProgress = 0;
    public int videoDownloadProgress = 0;
    public int convertProgress = 0;
    public int audioDownloadStatus = DOWNLOAD_STATUS_DEFAULT;
    public int videoDownloadStatus = DOWNLOAD_STATUS_DEFAULT;


    public boolean isAudioDownloadedBefore() {
        return isAudioDownloadedBefore;
    }

    public boolean isVideoDownloadedBefore() {
        return isVideoDownloadedBefore;
    }
}
