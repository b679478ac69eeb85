/*
 * Plays audio in an Android service that can be both started and bound. The audio is a Track, from
 * a local file or its resolved link, or a DownloadedTrack, from its saved path. onStartCommand
 * reads intent extras to stop playback, replace the ResultReceiver or load an item. Loading first
 * runs init or initDownloaded, which tears down the old MediaPlayer, reports the replaced item as
 * finished and installs listeners; then the source is set and prepared. Listeners and
 * progressUpdater send result codes with bundles to the receiver. Bound clients reach the playback
 * controls through ServiceBinder, and an incoming call stops playback.
 */
package com.talvefen.ree;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;

public class AlthoughConnectingHelpedBlitar extends Service implements MediaPlayer.OnErrorListener
{

    /**
     * Recreated by each init or initDownloaded and set to null by stopMusic and onDestroy, so the
     * public controls check it for null.
     */
    MediaPlayer mPlayer;
    /**
     * Replaced whenever a start intent carries the receiver extra. Sends outside onError check it
     * for null first.
     */
    ResultReceiver receiver;

    NotificationManager mNotifyManager;
    NotificationCompat.Builder mBuilder;

    private final IBinder mBinder = new ServiceBinder();
    /**
     * Milliseconds saved by pauseMusic and used by resumeMusic. It starts at 0 and is never reset
     * between tracks.
     */
    private int pausePosition = 0;
    /**
     * init clears downloadedTrack and initDownloaded clears track, so after a start at most one of
     * the two is set. stopMusic leaves it set, so later finish messages still name that item.
     */
    private Track track;
    private DownloadedTrack downloadedTrack;
    /**
     * Created on the thread that constructs the service, which is the main thread, so
     * progressUpdater runs there.
     */
    private Handler handler = new Handler();
    private TeleListener teleListener = new TeleListener();

    /**
     * Result codes passed to receiver.send. Codes 8200 to 8203 carry the Track id, and 8270 to
     * 8274 carry the DownloadedTrack video id. UPDATE_PLAY_STATE_ERROR carries a video id for
     * either kind.
     */
    public static final int UPDATE_PLAY_STATE_FINISHED = 8200;
    public static final int UPDATE_PLAY_STATE_STARTED = 8201;
    public static final int UPDATE_PLAY_PROGRESS = 8203;
    public static final int UPDATE_PLAY_BUFFER = 8202;
    public static final int UPDATE_PLAY_STATE_ERROR = 8204;
    public static final int UPDATE_PLAY_PROGRESS_DOWNLOADED = 8273;
    public static final int UPDATE_PLAY_STATE_STARTED_DOWNLOADED = 8271;
    public static final int UPDATE_PLAY_STATE_FINISHED_DOWNLOADED = 8270;
    public static final int MISSING_FILE_DOWNLOADED = 8274;

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        try
        {
            // Registering can throw, for example without the phone-state permission, so a failure
            // is only logged and the service still starts.
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
            telephonyManager.listen(teleListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Leaves a sourceless player in place right after creation. With a null newTrack and no
        // previous item, nothing is sent.
        init(null);
    }

    /**
     * onStartCommand calls this before it assigns the track field, so track still holds the old
     * item here. Example: an old id of 5 and a new id of 7 send UPDATE_PLAY_STATE_FINISHED for 5,
     * while a new id of 5 or a null newTrack sends nothing. A previously playing downloaded track
     * is reported whatever newTrack is. The new listeners read the track field when they fire, and
     * by then onStartCommand has set it.
     */
    private void init(Track newTrack)
    {
        if (mPlayer != null)
        {
            try
            {
                if (mPlayer.isPlaying())
                {
                    mPlayer.stop();
                }

                mPlayer.release();

                mPlayer = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // notify older track if a different one replaces it
        if (receiver != null && track != null)
        {
            if (newTrack != null && newTrack.id != track.id)
            {
                Bundle resultData = new Bundle();
                resultData.putInt(EncryptedStrings.get(this, R.string.CoffeeIntensePopulation), track.id);
                receiver.send(AlthoughConnectingHelpedBlitar.UPDATE_PLAY_STATE_FINISHED, resultData);
            }
        }
        // notify older downloaded track
        else if (receiver != null && downloadedTrack != null)
        {
            Bundle resultData = new Bundle();
            resultData.putString(EncryptedStrings.get(this, R.string.AnjerpanaroekanAlsoPrecolonial), downloadedTrack.videoId);
            receiver.send(AlthoughConnectingHelpedBlitar.UPDATE_PLAY_STATE_FINISHED_DOWNLOADED, resultData);
        }

        // Cleared only after the message above, so the downloaded video id could still be
        // reported.
        downloadedTrack = null;

        if (mNotifyManager == null)
        {
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Every item uses notification id 0, so the old item's notification goes before a new one
        // is posted.
        mNotifyManager.cancel(0);

        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Errors go to onError, which reports them and stops playback.
        mPlayer.setOnErrorListener(this);

        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // Playback starts below even when no receiver or track is set.
                if (receiver != null && track != null)
                {
                    Bundle resultData = new Bundle();

                    resultData.putInt(EncryptedStrings.get(AlthoughConnectingHelpedBlitar.this, R.string.CoffeeIntensePopulation), track.id);
                    resultData.putString(EncryptedStrings.get(AlthoughConnectingHelpedBlitar.this, R.string.TheirSecureHominidaeReligious), track.title);
                    // True only when the track is neither marked completed nor reported by
                    // isAudioDownloadedBefore.
                    resultData.putBoolean(EncryptedStrings.get(AlthoughConnectingHelpedBlitar.this, R.string.GraduallyTeaRepublicRamas), (!(track.audioDownloadStatus == Track.DOWNLOAD_STATUS_COMPLETED) && !track.isAudioDownloadedBefore()));

                    receiver.send(AlthoughConnectingHelpedBlitar.UPDATE_PLAY_STATE_STARTED, resultData);
                }

                mPlayer.start();

                // Starts the once-a-second progress loop, replacing the previous track's pending
                // one. The loop ends by itself when playback stops.
                handler.removeCallbacks(progressUpdater);
                handler.post(progressUpdater);
            }
        });

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                if (receiver != null && track != null)
                {
                    Bundle resultData = new Bundle();
                    resultData.putInt(EncryptedStrings.get(AlthoughConnectingHelpedBlitar.this, R.string.CoffeeIntensePopulation), track.id);
                    receiver.send(AlthoughConnectingHelpedBlitar.UPDATE_PLAY_STATE_FINISHED, resultData);
                }

                // Natural completion only cancels notification 0. The player is kept, not
                // released.
                NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                mNotifyManager.cancel(0);
            }
        });

        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener()
        {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent)
            {
                if (receiver != null && track != null)
                {
                    Bundle resultData = new Bundle();

                    resultData.putInt(EncryptedStrings.get(AlthoughConnectingHelpedBlitar.this, R.string.CoffeeIntensePopulation), track.id);
                    // percent is MediaPlayer's buffered share, from 0 to 100. It is sent under the
                    // same key that progressUpdater uses for play progress.
                    resultData.putInt(EncryptedStrings.get(AlthoughConnectingHelpedBlitar.this, R.string.BecamePaddiesHinduindianRise), percent);

                    receiver.send(AlthoughConnectingHelpedBlitar.UPDATE_PLAY_BUFFER, resultData);
                }
            }
        });
    }

    /**
     * Works like init, but compares items by videoId with equals, so newTrack.videoId must not be
     * null when a downloaded track is already set. A switch away from a Track reports that track
     * as finished whatever newTrack is, and track is then cleared. The prepared listener always
     * sends false for the flag that init derives from the download status.
     */
    private void initDownloaded(DownloadedTrack newTrack)
    {
        if (mPlayer != null)
        {
            try
            {
                if (mPlayer.isPlaying())
                {
                    mPlayer.stop();
                }

                mPlayer.release();

                mPlayer = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // notify older downloaded track if a different one replaces it
        if (receiver != null && downloadedTrack != null)
        {
            if (newTrack != null && !newTrack.videoId.equals(downloadedTrack.videoId))
            {
                Bundle resultData = new Bundle();
                resultData.putString(EncryptedStrings.get(this, R.string.AnjerpanaroekanAlsoPrecolonial), downloadedTrack.videoId);
                receiver.send(AlthoughConnectingHelpedBlitar.UPDATE_PLAY_STATE_FINISHED_DOWNLOADED, resultData);
            }
        }
        // notify older track if exists
        else if (receiver != null && track != null)
        {
            Bundle resultData = new Bundle();
            resultData.putInt(EncryptedStrings.get(this, R.string.CoffeeIntensePopulation), track.id);
            receiver.send(AlthoughConnectingHelpedBlitar.UPDATE_PLAY_STATE_FINISHED, resultData);
        }

        track = null;

        if (mNotifyManager == null)
        {
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        mNotifyManager.cancel(0);

        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnErrorListener(this);

        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                if (receiver != null && downloadedTrack != null)
                {
                    Bundle resultData = new Bundle();
                    resultData.putString(EncryptedStrings.get(AlthoughConnectingHelpedBlitar.this, R.string.AnjerpanaroekanAlsoPrecolonial), downloadedTrack.videoId);
                    resultData.putString(EncryptedStrings.get(AlthoughConnectingHelpedBlitar.this, R.string.TheirSecureHominidaeReligious), downloadedTrack.title);
                    resultData.putBoolean(EncryptedStrings.get(AlthoughConnectingHelpedBlitar.this, R.string.GraduallyTeaRepublicRamas), false);

                    receiver.send(AlthoughConnectingHelpedBlitar.UPDATE_PLAY_STATE_STARTED_DOWNLOADED, resultData);
                }

                mPlayer.start();

                handler.removeCallbacks(progressUpdater);
                handler.post(progressUpdater);
            }
        });

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                if (receiver != null && downloadedTrack != null)
                {
                    Bundle resultData = new Bundle();
                    resultData.putString(EncryptedStrings.get(AlthoughConnectingHelpedBlitar.this, R.string.AnjerpanaroekanAlsoPrecolonial), downloadedTrack.videoId);
                    receiver.send(AlthoughConnectingHelpedBlitar.UPDATE_PLAY_STATE_FINISHED_DOWNLOADED, resultData);
                }

                NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                mNotifyManager.cancel(0);
            }
        });
    }

    /**
     * Handles one intent per call, in this order. The stop extra ends playback and returns at
     * once. Next, the receiver extra replaces receiver. Then a Track extra is loaded, or else a
     * DownloadedTrack extra. A null intent does nothing. START_NOT_STICKY means the system does
     * not recreate the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        try
        {
            if (intent != null)
            {
                if (intent.hasExtra(EncryptedStrings.get(this, R.string.ShivaLeadersTjahaja)))
                {
                    stopMusic();

                    if (receiver != null && track != null)
                    {
                        Bundle resultData = new Bundle();
                        resultData.putInt(EncryptedStrings.get(this, R.string.CoffeeIntensePopulation), track.id);
                        receiver.send(AlthoughConnectingHelpedBlitar.UPDATE_PLAY_STATE_FINISHED, resultData);
                    }

                    return AlthoughConnectingHelpedBlitar.START_NOT_STICKY;
                }

                if (intent.hasExtra(EncryptedStrings.get(this, R.string.PossessionsCapitaPromoted)))
                {
                    receiver = intent.getParcelableExtra(EncryptedStrings.get(this, R.string.PossessionsCapitaPromoted));
                }

                if (intent.hasExtra(EncryptedStrings.get(this, R.string.HighlandsBengkuluPeaksDedes)))
                {
                    // init must see the old track, so the new one is assigned only after init
                    // returns.
                    init((Track) intent.getExtras().get(EncryptedStrings.get(this, R.string.HighlandsBengkuluPeaksDedes)));

                    track = (Track) intent.getExtras().get(EncryptedStrings.get(this, R.string.HighlandsBengkuluPeaksDedes));

                    Intent stopIntent = new Intent(this, AlthoughConnectingHelpedBlitar.class);
                    stopIntent.putExtra(EncryptedStrings.get(this, R.string.ShivaLeadersTjahaja), true);
                    // Tapping the notification sends this service the stop extra, which the first
                    // branch above handles, so the tap stops playback.
                    PendingIntent contentIntent = PendingIntent.getService(this, 0, stopIntent, 0);

                    mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    mBuilder = new NotificationCompat.Builder(getBaseContext());
                    mBuilder.setContentTitle(track.title)
                            .setContentText(EncryptedStrings.get(this, R.string.WalterMosqueDepartment))
                            .setContentIntent(contentIntent)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setOngoing(true);

                    // setOngoing stops the user from swiping the notification away, so it goes
                    // only through cancel(0).
                    mNotifyManager.notify(0, mBuilder.build());

                    boolean isNetwork = false;

                    // Sources are tried in order. First comes a completed download whose file
                    // still exists. Next comes a path stored in DatabaseHelper for this video and
                    // the audio type. Last comes the resolved link. A completed status with a
                    // missing file falls through to the later checks, and only the link cases set
                    // isNetwork.
                    if (track.audioDownloadStatus == Track.DOWNLOAD_STATUS_COMPLETED && track.audioFile != null && track.audioFile.exists())
                    {
                        mPlayer.setDataSource(track.audioFile.getAbsolutePath());
                    }
                    else if (track.isAudioDownloadedBefore())
                    {
                        try
                        {
                            // Any exception here, including a null path passed to File, falls back
                            // to the link in the catch below. A throw from that fallback
                            // setDataSource reaches the outer catch.
                            String path = DatabaseHelper.getInstance(this).getPath(track.videoId, DownloadTask.TYPE_AUDIO);

                            File file = new File(path);

                            // use the saved audio file if it still exists, otherwise stream it
                            if (file.exists())
                            {
                                mPlayer.setDataSource(path);
                            }
                            else
                            {
                                mPlayer.setDataSource(track.resolvedDownloadLink);

                                isNetwork = true;
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();

                            mPlayer.setDataSource(track.resolvedDownloadLink);

                            isNetwork = true;
                        }
                    }
                    else
                    {
                        mPlayer.setDataSource(track.resolvedDownloadLink);

                        isNetwork = true;
                    }

                    // network sources are prepared asynchronously, local files synchronously
                    if (isNetwork)
                    {
                        mPlayer.prepareAsync();
                    }
                    else
                    {
                        mPlayer.prepare();
                    }
                }
                else if (intent.hasExtra(EncryptedStrings.get(this, R.string.CityGroupLivedAppreciativeEconomic)))
                {
                    initDownloaded((DownloadedTrack) intent.getExtras().get(EncryptedStrings.get(this, R.string.CityGroupLivedAppreciativeEconomic)));

                    // Assigned after initDownloaded, for the same reason as the track branch
                    // above.
                    downloadedTrack = (DownloadedTrack) intent.getExtras().get(EncryptedStrings.get(this, R.string.CityGroupLivedAppreciativeEconomic));

                    Intent stopIntent = new Intent(this, AlthoughConnectingHelpedBlitar.class);
                    stopIntent.putExtra(EncryptedStrings.get(this, R.string.ShivaLeadersTjahaja), true);
                    PendingIntent contentIntent = PendingIntent.getService(this, 0, stopIntent, 0);

                    String path = downloadedTrack.path;

                    File file = new File(path);

                    // A missing file posts no notification and prepares nothing. The receiver gets
                    // MISSING_FILE_DOWNLOADED with the video id and title, and the new player
                    // stays idle with no source.
                    if (file.exists())
                    {
                        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        mBuilder = new NotificationCompat.Builder(getBaseContext());
                        mBuilder.setContentTitle(downloadedTrack.title)
                                .setContentText(EncryptedStrings.get(this, R.string.WalterMosqueDepartment))
                                .setContentIntent(contentIntent)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setOngoing(true);

                        mNotifyManager.notify(0, mBuilder.build());

                        mPlayer.setDataSource(path);

                        mPlayer.prepare();
                    }
                    else
                    {
                        if (receiver != null && downloadedTrack != null)
                        {
                            Bundle resultData = new Bundle();
                            resultData.putString(EncryptedStrings.get(this, R.string.AnjerpanaroekanAlsoPrecolonial), downloadedTrack.videoId);
                            resultData.putString(EncryptedStrings.get(this, R.string.TheirSecureHominidaeReligious), downloadedTrack.title);
                            receiver.send(AlthoughConnectingHelpedBlitar.MISSING_FILE_DOWNLOADED, resultData);
                        }
                    }
                }
            }
        }
        catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e)
        {
            // Only these four types are caught. Any other exception, such as a
            // NullPointerException from an absent extra, propagates out of onStartCommand.
            e.printStackTrace();

            // A source that cannot be set or prepared is reported as an error, which also stops
            // playback and removes the notification.
            if (receiver != null && (track != null || downloadedTrack != null))
            {
                onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }

        return AlthoughConnectingHelpedBlitar.START_NOT_STICKY;
    }

    public void pauseMusic()
    {
        // The position is saved only when actually playing, so pausing twice keeps the first
        // position. After stopMusic there is no player and nothing to pause.
        if (mPlayer != null && mPlayer.isPlaying())
        {
            mPlayer.pause();

            pausePosition = mPlayer.getCurrentPosition();
        }
    }

    /**
     * Acts whenever a player exists and is not playing. That includes after natural completion,
     * when it seeks to the last saved pausePosition, or to 0 if nothing was ever paused, and plays
     * again.
     */
    public void resumeMusic()
    {
        if (mPlayer != null && !mPlayer.isPlaying())
        {
            mPlayer.seekTo(pausePosition);

            mPlayer.start();

            // Pausing ended the progress loop, so it starts again.
            handler.removeCallbacks(progressUpdater);
            handler.post(progressUpdater);
        }
    }

    /**
     * Releases and drops the player, reports the current item as finished and cancels notification
     * 0; a set track takes precedence over a downloadedTrack. The finally clears mPlayer even if
     * stop or release throws, and the outer catch then logs the throw and skips the rest. Calling
     * it again with no player still sends the finish message.
     */
    public void stopMusic()
    {
        try
        {
            if (mPlayer != null)
            {
                try
                {
                    if (mPlayer.isPlaying())
                    {
                        mPlayer.stop();
                    }

                    mPlayer.release();
                }
                finally
                {
                    mPlayer = null;
                }
            }

            if (receiver != null && track != null)
            {
                Bundle resultData = new Bundle();
                resultData.putInt(EncryptedStrings.get(this, R.string.CoffeeIntensePopulation), track.id);
                receiver.send(AlthoughConnectingHelpedBlitar.UPDATE_PLAY_STATE_FINISHED, resultData);
            }
            else if (receiver != null && downloadedTrack != null)
            {
                Bundle resultData = new Bundle();
                resultData.putString(EncryptedStrings.get(this, R.string.AnjerpanaroekanAlsoPrecolonial), downloadedTrack.videoId);
                receiver.send(AlthoughConnectingHelpedBlitar.UPDATE_PLAY_STATE_FINISHED_DOWNLOADED, resultData);
            }

            if (mNotifyManager != null)
            {
                mNotifyManager.cancel(0);
            }
            else
            {
                NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                mNotifyManager.cancel(0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * percent runs from 0 to 100. Duration is divided before multiplying, so the remainder
     * is lost: 250000 ms / 100 = 2500, times 40 gives 100000 ms. A duration under 100 ms always
     * seeks to 0. The call is ignored unless the player is playing.
     */
    public void setPosition(int percent)
    {
        if (mPlayer != null && mPlayer.isPlaying())
        {
            mPlayer.seekTo(((mPlayer.getDuration() / 100) * percent));
        }
    }

    /**
     * Sends progress as a whole percentage once a second. For example, 30000 / 120000 gives 0.25,
     * times 100 is 25. The loop reposts itself only while playing, so pause or stop ends it, and
     * onPrepared or resumeMusic restarts it.
     */
    Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            // track
            if (receiver != null && track != null && mPlayer != null && mPlayer.isPlaying())
            {
                Bundle resultData = new Bundle();
                resultData.putInt(EncryptedStrings.get(AlthoughConnectingHelpedBlitar.this, R.string.CoffeeIntensePopulation), track.id);
                // A duration of 0 makes the float division infinite or NaN, and the int cast turns
                // those into Integer.MAX_VALUE or 0.
                resultData.putInt(EncryptedStrings.get(AlthoughConnectingHelpedBlitar.this, R.string.BecamePaddiesHinduindianRise), (int) (((float) mPlayer.getCurrentPosition() / (float) mPlayer.getDuration()) * 100f));
                receiver.send(AlthoughConnectingHelpedBlitar.UPDATE_PLAY_PROGRESS, resultData);

                handler.postDelayed(progressUpdater, 1000);
            }
            // downloadedTrack
            else if (receiver != null && downloadedTrack != null && mPlayer != null && mPlayer.isPlaying())
            {
                Bundle resultData = new Bundle();
                resultData.putString(EncryptedStrings.get(AlthoughConnectingHelpedBlitar.this, R.string.AnjerpanaroekanAlsoPrecolonial), downloadedTrack.videoId);
                resultData.putInt(EncryptedStrings.get(AlthoughConnectingHelpedBlitar.this, R.string.BecamePaddiesHinduindianRise), (int) (((float) mPlayer.getCurrentPosition() / (float) mPlayer.getDuration()) * 100f));
                receiver.send(AlthoughConnectingHelpedBlitar.UPDATE_PLAY_PROGRESS_DOWNLOADED, resultData);

                handler.postDelayed(progressUpdater, 1000);
            }
        }
    };

    @Override
    public void onDestroy()
    {
        // Unlike stopMusic, destruction sends no finish message and does not cancel the
        // notification.
        super.onDestroy();

        try
        {
            // The call-state listener registered in onCreate stops listening.
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(teleListener, PhoneStateListener.LISTEN_NONE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Stops the player if it is playing and releases it when the service is destroyed. The
        // field is cleared in finally even if one of those calls throws.
        if (mPlayer != null)
        {
            try
            {
                if (mPlayer.isPlaying())
                {
                    mPlayer.stop();
                }
                mPlayer.release();
            }
            finally
            {
                mPlayer = null;
            }
        }
    }

    /**
     * Needs receiver set and at least one of downloadedTrack or track set, which onStartCommand
     * checks before calling it. When both are set, the downloaded track's video id is sent.
     * stopMusic then releases the player, sends the finish message and cancels the notification.
     * Returning false tells MediaPlayer the error was not handled.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        Bundle resultData = new Bundle();
        resultData.putString(EncryptedStrings.get(this, R.string.AnjerpanaroekanAlsoPrecolonial), downloadedTrack != null ? downloadedTrack.videoId : track.videoId);
        receiver.send(AlthoughConnectingHelpedBlitar.UPDATE_PLAY_STATE_ERROR, resultData);

        stopMusic();

        return false;
    }

    /**
     * Returned by onBind. getService is package-private, so only classes in this package can reach
     * the service's controls through it.
     */
    public class ServiceBinder extends Binder
    {
        AlthoughConnectingHelpedBlitar getService()
        {
            return AlthoughConnectingHelpedBlitar.this;
        }
    }

    /**
     * Only a ringing call stops playback. Going off hook or back to idle does nothing, so playback
     * is not resumed after a call.
     */
    class TeleListener extends PhoneStateListener
    {
        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            super.onCallStateChanged(state, incomingNumber);
            switch (state)
            {
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    stopMusic();
                    break;
                default:
                    break;
            }
        }
    }
}
