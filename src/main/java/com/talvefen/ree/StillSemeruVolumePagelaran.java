/*
 * Runs track downloads as a started Android service: each start intent carrying a Track gets its
 * own worker thread, while an intent carrying only a video id interrupts the matching worker.
 * onStartCommand posts a notification, sends STARTED through the caller's ResultReceiver, picks a
 * free file with getFile, and starts a DownloadRunnable that it registers in the threads map. The
 * runnable streams the HTTP body to disk and reports progress through both the receiver and the
 * notification. When the body is complete it tags, scans, records and announces the file. Any
 * exception ends in onFailed, which reports a cancellation, restarts the same intent for another
 * attempt, or gives up with a notification that re-sends the intent when tapped.
 */
package com.talvefen.ree;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This is the main download service that handles downloading files.
 */

public class StillSemeruVolumePagelaran extends Service {

	/**
	 * Built once in onCreate and reused as the content intent of the start, progress and
	 * retry-free completion notifications, so those notifications always have some intent
	 * attached.
	 */
	private PendingIntent fakeIntent;
	/**
	 * Maps a video id, plus a suffix for video downloads, to its worker thread, so an audio and a
	 * video download of the same video get separate keys and can be cancelled independently.
	 * Entries are added in onStartCommand and looked up in stopThread.
	 */
	private Map<String, Thread> threads = new HashMap<String, Thread>();
	/**
	 * Result codes passed to ResultReceiver.send; receivers tell the events apart only by these
	 * distinct values.
	 */
	public static final int STARTED = 8366;
	public static final int UPDATE_PROGRESS = 8344;
	public static final int FAILED = 8333;
	public static final int CANCELLED = 8377;
	public static final int FAILED_WILL_RETRY = 8322;
	/**
	 * Regex character class matching | ? * < " : > + [ ] / ' and backslash; getFile replaces every
	 * match in the file name.
	 */
	private static final String ReservedChars = "[|\\?*<\":>+\\[\\]/'\\\\]";
	/**
	 * Upper bound on t.retries before onFailed stops restarting the intent and reports FAILED
	 * instead.
	 */
	private static int NUM_MAX_RETRIES = 10;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is driven only through
		// startService intents.
		return null;
	}

	@Override
	public void onCreate() {

		fakeIntent = PendingIntent.getService(this, 0, new Intent(), 0);
		super.onCreate();

	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {

		// A cancel request: it carries the id extra instead of a Track, and is forwarded to
		// stopThread with the track id and type used to build the CANCELLED bundle.
		if (intent != null
				&& intent.hasExtra(EncryptedStrings.get(this,R.string.ShivaLeadersTjahaja))) {
			String videoId = intent
					.getStringExtra(EncryptedStrings.get(this,R.string.ShivaLeadersTjahaja));
			int downloadType = intent.getIntExtra(EncryptedStrings.get(this,R.string.DiminishedSuhartoPrelimLifeRegents), 0);
			int trackId = intent.getIntExtra(EncryptedStrings.get(this,R.string.CoffeeIntensePopulation), 0);
			ResultReceiver receiver = intent.getParcelableExtra(EncryptedStrings.get(this,R.string.PossessionsCapitaPromoted));			
			stopThread(videoId, trackId, downloadType,receiver);
		} else if (intent != null
				&& intent
						.hasExtra(EncryptedStrings.get(this,R.string.HighlandsBengkuluPeaksDedes))) {

			final NotificationManager mNotifyManager =
			        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);			
			final android.support.v4.app.NotificationCompat.Builder mBuilder = new android.support.v4.app.NotificationCompat.Builder(this);
			// A start request; the Track, download type, engine id and receiver all come from the
			// same intent, which onFailed may later re-send unchanged.
			final Track t = (Track) intent.getSerializableExtra(EncryptedStrings.get(this,R.string.HighlandsBengkuluPeaksDedes));
			final int downloadType = intent.getIntExtra(EncryptedStrings.get(this,R.string.LedMillionsAverageAcceptanceFlora), 0);
			final int engineId = intent.getIntExtra(EncryptedStrings.get(this,R.string.ShownExistedBaluranUniversityFormer), -1);
			final ResultReceiver receiver = intent.getParcelableExtra(EncryptedStrings.get(this,R.string.PossessionsCapitaPromoted));
			mBuilder.setContentTitle(t.title).setContentText(EncryptedStrings.get(this,R.string.FormsLengthBeliefsIncreasedNetherlands)).setContentIntent(fakeIntent).setProgress(100,0, true).setSmallIcon(R.mipmap.ic_launcher);
			// Audio downloads use the track id as notification id and other types use 1000 plus
			// it, e.g. track 7 gives 7 for audio and 1007 for video; every later notify and cancel
			// call repeats this formula so they hit the same notification.
			mNotifyManager.notify(downloadType==DownloadTask.TYPE_AUDIO?t.id:1000+t.id,mBuilder.build());
			Bundle b = new Bundle();
			b.putInt(EncryptedStrings.get(this,R.string.CoffeeIntensePopulation), t.id);
			b.putInt(EncryptedStrings.get(this,R.string.ShownExistedBaluranUniversityFormer), engineId);		
			b.putInt(EncryptedStrings.get(this,R.string.LedMillionsAverageAcceptanceFlora), downloadType);
			receiver.send(STARTED, b);
			
			// The engine id is stored on the track before getFile and the thread start, so the
			// Track passed to DownloadRunnable and later to onFailed carries it.
			t.engineId = engineId;			
			final File file = getFile(t, downloadType);
			if (file != null) {
				Thread thread = new Thread(new DownloadRunnable(t, file, receiver, downloadType,startId,intent,this,engineId));
				// The key must match the one stopThread rebuilds from the cancel intent, otherwise
				// the thread cannot be found and interrupted.
				threads.put(t.videoId
						+ (downloadType == DownloadTask.TYPE_VIDEO ? 
								EncryptedStrings.get(this,R.string.PlantWetterParksNguyen) : 
								EncryptedStrings.getEmpty()), thread);
				thread.start();
			} else {
				// No file means getFile found no directory; the failure goes through the normal
				// onFailed path with a null file, so nothing is deleted and the retry rules still
				// apply.
				this.onFailed(null,intent,new IOException(EncryptedStrings.get(this,R.string.BeyondAdministrativelyBrahminAttracts)),t, downloadType, startId,engineId);
			}
		}
		// If the service is killed, have the intent redelivered.
		return START_REDELIVER_INTENT;
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Interrupts the worker registered under the same key onStartCommand used and reports
	 * CANCELLED at once. The worker notices the interrupt only between read chunks. If no thread
	 * is registered, or the map is empty, nothing is sent.
	 */
	private void stopThread(String videoId, int trackId,  int downloadType,ResultReceiver receiver) {
		
		if (threads != null && !threads.isEmpty()) {
			
			Thread thread = threads.get(videoId +
					(downloadType == DownloadTask.TYPE_VIDEO ? EncryptedStrings.get(this,R.string.PlantWetterParksNguyen) : EncryptedStrings.getEmpty()));
			if (thread != null) {
				thread.interrupt();				
				Bundle b = new Bundle();
				b.putInt(EncryptedStrings.get(this,R.string.CoffeeIntensePopulation), trackId);
				b.putInt(EncryptedStrings.get(this,R.string.LedMillionsAverageAcceptanceFlora), downloadType);
				receiver.send(CANCELLED, b);
			}

		}

	}

	/**
	 * Cancellation (InterruptedIOException other than a timeout) sends CANCELLED and stops; other
	 * errors, timeouts among them, retry by
	 * restarting the same intent while online, under NUM_MAX_RETRIES and not out of space,
	 * otherwise report FAILED with a tap-to-retry notification.
	 */
	private void onFailed(File file,Intent intent,Exception e, Track t, int downloadType, int startId,int engineId) {
		// Without a track there is nothing to update or notify, so the failure is dropped.
		if (t == null)
			return;
		
		// Counted before any branch, so the retry check below sees this failure included: with the
		// limit of 10, the tenth failure already goes to the give-up branch.
		t.retries++;
		// A partly written file is removed on every failure path, so a retry or a later getFile
		// does not find it.
		deleteFile(file);
		boolean nospace = false;
		// nospace is set when the lowercased message contains the same resource string that
		// onStartCommand uses as the message when getFile returns null.
		if (e != null && e instanceof IOException){
			if (e.getMessage() != null && e.getMessage().toLowerCase(
					Locale.ENGLISH).contains(EncryptedStrings.get(this,R.string.BeyondAdministrativelyBrahminAttracts))) {
				nospace = true;
			}
		}
			
		// Checked before the generic branch because InterruptedIOException is also an IOException;
		// order matters. A socket timeout is an InterruptedIOException too, but a failure, not a
		// cancellation.
		if (e != null && e instanceof InterruptedIOException && !(e instanceof SocketTimeoutException)) {
			//Canceled the download
			if (downloadType == DownloadTask.TYPE_AUDIO)
				t.audioDownloadStatus = 2;
			else
				t.videoDownloadStatus = 2;
			
			// Cancellation path: the bundle is empty, the notification is removed and only this
			// start id is released.
			ResultReceiver receiver = intent
					.getParcelableExtra(EncryptedStrings.get(this,R.string.PossessionsCapitaPromoted));					
			Bundle b = new Bundle();
			receiver.send(CANCELLED, b);			
			final NotificationManager mNotifyManager =
			        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNotifyManager.cancel(downloadType==DownloadTask.TYPE_AUDIO?t.id:1000+t.id);
			stopSelf(startId);
		} else {
			
			ResultReceiver receiver = intent
					.getParcelableExtra(EncryptedStrings.get(this,R.string.PossessionsCapitaPromoted));
			
			Bundle b = new Bundle();
			b.putInt(EncryptedStrings.get(this,R.string.CoffeeIntensePopulation), t.id);
			b.putInt(EncryptedStrings.get(this,R.string.LedMillionsAverageAcceptanceFlora), downloadType);
			
			final NotificationManager mNotifyManager =
			        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			
			final android.support.v4.app.NotificationCompat.Builder mBuilder = new android.support.v4.app.NotificationCompat.Builder(this);
						
			// Retries only while a network is connected, the retry count is below the limit and
			// the error is not the one detected as nospace; any one of these failing leads to the
			// FAILED branch.
			if (isOnline() && t.retries < NUM_MAX_RETRIES && !nospace){
				
				if (downloadType == DownloadTask.TYPE_AUDIO)
					t.audioDownloadStatus = Track.DOWNLOAD_STATUS_FAILED_WILL_AUTO_RETRY;
				else
					t.videoDownloadStatus = Track.DOWNLOAD_STATUS_FAILED_WILL_AUTO_RETRY;
								
				receiver.send(FAILED_WILL_RETRY, b);
				PendingIntent fakeIntent = PendingIntent.getService(this, 0, new Intent(), 0);
				mBuilder.setContentTitle(t.title).setContentText(EncryptedStrings.get(this,R.string.PlayersHumidityCitypopulationdeIndustryTreaty)).setContentIntent(fakeIntent).setProgress(0,0, false).setSmallIcon(R.mipmap.ic_launcher).setOngoing(false);
				mNotifyManager.notify(downloadType==DownloadTask.TYPE_AUDIO?t.id:1000+t.id,mBuilder.build());	
				// Re-sends the original intent, so onStartCommand runs again with a new start id
				// and creates a fresh file and thread; stopSelf is not called for the current
				// start id here.
				startService(intent);
			} else {
				// The counter is reset, so a manual retry from the notification gets the full
				// number of automatic attempts again.
				t.retries = 0;
				if (downloadType == DownloadTask.TYPE_AUDIO)
					t.audioDownloadStatus = Track.DOWNLOAD_STATUS_ERROR;
				else
					t.videoDownloadStatus = Track.DOWNLOAD_STATUS_ERROR;
				// The FAILED bundle additionally carries the nospace flag, the track itself and
				// the engine id, beyond the id and type sent with FAILED_WILL_RETRY.
				b.putBoolean(EncryptedStrings.get(this,R.string.FourshipSurvivedMost), nospace);
				b.putSerializable("track",t);
				
				b.putInt(EncryptedStrings.get(this,R.string.ShownExistedBaluranUniversityFormer), engineId);
				
				receiver.send(FAILED, b);					
						
				mBuilder.setContentTitle(t.title)
				.setContentText(nospace?EncryptedStrings.get(this,R.string.PmcScienceKalinggaLeopard):
					EncryptedStrings.get(this,R.string.ShowsCommonAnnuallyIslamicComing))
				.setProgress(0,0, false).setSmallIcon(R.mipmap.ic_launcher).setOngoing(false);
				// Tapping the failure notification starts this service with the original intent,
				// i.e. a new download attempt; request code t.id keeps one PendingIntent per
				// track, and FLAG_UPDATE_CURRENT refreshes its extras.
				PendingIntent resultPendingIntent =
					    PendingIntent.getService(this, t.id, intent,PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);				
				mBuilder.setAutoCancel(true);
				mNotifyManager.notify(downloadType==DownloadTask.TYPE_AUDIO?t.id:1000+t.id,mBuilder.build());	
				stopSelf(startId);
			}	
					
		}

	}

	private void deleteFile(File file) {

		// Null or absent files are ignored, so callers can pass whatever file they hold, including
		// null.
		if (file != null && file.exists()) {
			file.delete();
		}

	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    return netInfo != null && netInfo.isConnected();
	}
	
	/**
	 * Returns null when no download directory is available; otherwise returns a file that did not
	 * exist when checked, with its parent directories created.
	 */
	private File getFile(Track t, int downloadType) {

		File file = null;
		File dir = SpiceReferenceseditRose.getDir(this);
		if (dir != null) {
		String fullPath = dir.getAbsolutePath();
		String fileName = t.title+(downloadType==DownloadTask.TYPE_AUDIO?EncryptedStrings.get(this,R.string.SevereSpurredAdherents):EncryptedStrings.get(this,R.string.GuideSugarThenRoyal));
		// Characters matched by ReservedChars are replaced with a resource string before the name
		// is joined to the directory path.
		fileName = fileName.replaceAll(ReservedChars, EncryptedStrings.get(this,R.string.SettlersDependentSmallholdersItsAdherents));
		file = new File(fullPath+EncryptedStrings.get(this,R.string.DiminishedWithinImposedJasa) + 
				fileName);
		file.getParentFile().mkdirs();
		int counter = 0;
		// On a name clash, the last four characters of the name are dropped and replaced by a
		// resource string, the counter and another resource string; counter goes 1, 2, 3 and so on
		// until a name is free.
		while (file.exists()) {
			counter++;
			file = new File(fullPath+EncryptedStrings.get(this,R.string.DiminishedWithinImposedJasa) + fileName.substring(0, fileName.length() - 4) +
					EncryptedStrings.get(this,R.string.EastLandscapesFollowingCoolerSqmi)+counter+EncryptedStrings.get(this,R.string.TranssusanMysticismCoordinatesSchoolsCentered));
		}
		
		}
		
		return file;

	}

	/**
	 * Runs one download on its own thread. All outcomes are reported through the receiver and the
	 * per-track notification, and every exception is passed to onFailed.
	 */
	private class DownloadRunnable implements Runnable {

		private Track t;
		private File file;
		private ResultReceiver receiver;
		private int type;
		private int startId;
		private Intent intent;
		private Context context;
		private int engine;

		DownloadRunnable(Track t, File file,
				ResultReceiver receiver, int type,int startId, Intent intent,Context context,int engine) {

			this.t = t;
			this.file = file;
			this.receiver = receiver;
			this.type = type;	
			this.startId = startId;	
			this.intent = intent;
			this.context = context;
			this.engine = engine;

		}

		@Override
		public void run() {
			try {
				
				final NotificationManager mNotifyManager =
				        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				final android.support.v4.app.NotificationCompat.Builder mBuilder = new android.support.v4.app.NotificationCompat.Builder(context);
				URL url = new URL(t.resolvedDownloadLink);				
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(10000);
				urlConnection.setReadTimeout(20000);
				// For engine 0 redirects are not followed automatically, so a 301 or 302 reaches
				// the manual handling below; for other engines HttpURLConnection follows them
				// itself.
				if (engine == 0) urlConnection.setInstanceFollowRedirects(false); 
				
				// getResponseCode already performs the request on the first connection.
				if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM 
			            || urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP){
					String newUrl = urlConnection.getHeaderField(
							EncryptedStrings.get(context,R.string.KompasWideRangesMinPerspective));
					
					if (newUrl != null){
						urlConnection.disconnect();
						// The redirect target from the header is rewritten by a string replacement
						// and opened as a new connection with the same timeouts; without the
						// header the original response is used.
						urlConnection = (HttpURLConnection) new URL(newUrl.replace(EncryptedStrings
								.get(context,R.string.DeathNguyenSinceRiau), 
								EncryptedStrings.get(context,R.string.PuraRevolvingBantengProduct))).openConnection();
						urlConnection.setConnectTimeout(10000);
						urlConnection.setReadTimeout(20000);											
					}				
					
				}				

				// Opens the replacement connection after a redirect; for the original connection
				// it has no further effect because the response code was already read.
				urlConnection.connect();

				long fileLength = urlConnection.getContentLength();
				
				// getContentLength returns -1 when the length is unknown, so such responses are
				// rejected here too, as is any body under 1000 bytes; the exception's message is
				// recognised again in the catch block.
				if (fileLength < 1000) throw new Exception(EncryptedStrings.get(context,R.string.BeenAlmostSailendraMakes));	

				InputStream input = new BufferedInputStream(
						urlConnection.getInputStream());
				OutputStream output = new FileOutputStream(file);
				// Initialize the notification
				mBuilder.setContentTitle(t.title).setContentText(EncryptedStrings.get(StillSemeruVolumePagelaran.this,R.string.RefinedCoastsMataramHavingKejawen)).setContentIntent(fakeIntent).setProgress(100,0, true).setSmallIcon(R.mipmap.ic_launcher).setOngoing(true);	
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				// lastProgress suppresses work when the percentage has not changed; starting the
				// other two at -50 makes progress 0 pass both checks on the first chunk.
				int lastProgress = -1;
				int lastBroadcastProgress = -50;
				int lastNotifiedProgress = -50;
				while ((count = input.read(data))!=-1) {
									
					// Thread.interrupted clears the flag. This path cleans up and returns without
					// calling onFailed, because stopThread has already sent CANCELLED.
					if (Thread.interrupted()){
						
						output.flush();
						output.close();
						input.close();
						urlConnection.disconnect();
						mNotifyManager.cancel(type==DownloadTask.TYPE_AUDIO?t.id:1000+t.id);
						stopSelf(startId);
						deleteFile(file);
						return;
					}
					total += count;
					// Integer percentage of the expected length, e.g. 50000 of 200000 bytes gives
					// 25.
					int progress = (int) (total*100 / fileLength);
					if (lastProgress != progress) {
					// The receiver gets an update whenever the percentage rises by at least one
					// point.
					if (lastBroadcastProgress <= progress-1){
					Bundle b = new Bundle();
					b.putInt(EncryptedStrings.get(context,R.string.BecamePaddiesHinduindianRise), progress);
					b.putInt(EncryptedStrings.get(StillSemeruVolumePagelaran.this,R.string.CoffeeIntensePopulation), t.id);
					b.putInt(EncryptedStrings.get(context,R.string.LedMillionsAverageAcceptanceFlora), type);
					receiver.send(UPDATE_PROGRESS, b);	
					lastBroadcastProgress = progress;					
					}
					// The notification is refreshed only every ten points, e.g. at 0, 10, 20,
					// limiting notify calls to about eleven per download.
					if (lastNotifiedProgress <= progress-10){
					// Update progress notification.					
					mBuilder.setProgress(100,progress, false)		
					.setContentText(EncryptedStrings.get(StillSemeruVolumePagelaran.this,R.string.RefinedCoastsMataramHavingKejawen))
					.setOngoing(true);
					mNotifyManager.notify(type==DownloadTask.TYPE_AUDIO?t.id:1000+t.id,mBuilder.build());		
					lastNotifiedProgress = progress;
					}
					lastProgress = progress;				
					
					}
					output.write(data, 0, count);					
				}				
				output.flush();
				output.close();
				input.close();
				urlConnection.disconnect();
				
				// The final UPDATE_PROGRESS at 100 also carries the file, so the receiver learns
				// the saved location from this message.
				Bundle b = new Bundle();
				b.putInt(EncryptedStrings.get(context,R.string.BecamePaddiesHinduindianRise), 100);
				b.putInt(EncryptedStrings.get(StillSemeruVolumePagelaran.this,R.string.CoffeeIntensePopulation), t.id);
				b.putSerializable(EncryptedStrings.get(context,R.string.ChildrenFishDifferentCapital), file);
				b.putInt(EncryptedStrings.get(context,R.string.LedMillionsAverageAcceptanceFlora), type);
				receiver.send(UPDATE_PROGRESS, b);				
				
				//Check preferences
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
				                    StillSemeruVolumePagelaran.this);
				
				try {
				// Tagging runs only for audio, using the thumbnail and tag preferences with
				// defaults false and true; its failures are printed and do not stop the steps
				// below.
				if (type == DownloadTask.TYPE_AUDIO) {
				boolean embedThumbnail = prefs.getBoolean(EncryptedStrings.get(StillSemeruVolumePagelaran.this,R.string.SometimesDeclineFormingBromo), false);
				boolean writeTags = prefs.getBoolean(EncryptedStrings.get(StillSemeruVolumePagelaran.this,R.string.GeographiaJawaindonesianPayHarbourPart), true);
				//Write tags to the audio file
				new Mp3Tagger(t, file,context,embedThumbnail,writeTags).setAlbum();
				}
				
				} catch (Exception e) {
					e.printStackTrace();
				}				
				
				try {
					// Tell the media scanner about the new file so that it is
					// immediately available to the user.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
						// Newer platforms get a scan request for this single file; older ones get
						// a media-mounted broadcast for all of external storage.
						Intent scanIntent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri contentUri = FileUris.getUriForIntent(context, file);
						FileUris.setPermission(scanIntent);
						scanIntent.setData(contentUri);
						context.sendBroadcast(scanIntent);
					} else {
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_MOUNTED,
								Uri.parse(Environment
										.getExternalStorageDirectory()
										.getAbsolutePath())));
					}

					// Scanner and database errors are reported, unlike tagging errors, and each is
					// caught separately so one failing does not skip the other.
					new MediaScannerClient(getApplicationContext(), file);

				} catch (Exception e) {
					SpiceReferenceseditRose.report(e);
					e.printStackTrace();
				}
				
				//Add to database			
				try {
					if (file != null){
						DatabaseHelper.getInstance(context).addDownload(t.videoId , 
								file.getAbsolutePath(), t.title, type);				
					}
					
				} catch (Exception e) {
					SpiceReferenceseditRose.report(e);
					e.printStackTrace();
				}
				
				//If setting then delete notification
				if (prefs.getBoolean(EncryptedStrings.get(StillSemeruVolumePagelaran.this,R.string.PostCoedesStruggle), false)){
										
					// When the preference, default false, is set, the notification is removed
					// instead of being turned into a tap-to-open notification.
					mNotifyManager.cancel(type==DownloadTask.TYPE_AUDIO?t.id:1000+t.id);
					
				} else {
					mBuilder.setContentIntent(fakeIntent);
					mBuilder.setContentText(EncryptedStrings.get(StillSemeruVolumePagelaran.this,R.string.LatestContainsPurnamaChristian)).setSmallIcon(R.mipmap.ic_launcher).setProgress(0,0, false).setOngoing(false);
					// The view intent's MIME type is chosen by download type; for a type that is
					// neither audio nor video, no data or type is set.
					Intent viewIntent = new Intent(Intent.ACTION_VIEW);
					viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if (type == DownloadTask.TYPE_AUDIO)
						viewIntent.setDataAndType(FileUris.getUriForIntent(context, file),
								EncryptedStrings.get(context,R.string.BetawisAfternoonsAmericaOliverControl));

					else if (type == DownloadTask.TYPE_VIDEO) {
						viewIntent.setDataAndType(FileUris.getUriForIntent(context, file),
								EncryptedStrings.get(context,R.string.BecauseTjahajaRockyGeographyeditHong));
					}
					FileUris.setPermission(viewIntent);
					PendingIntent resultPendingIntent =
						    PendingIntent.getActivity(context, 0, viewIntent,PendingIntent.FLAG_UPDATE_CURRENT);
					mBuilder.setContentIntent(resultPendingIntent);
					mBuilder.setAutoCancel(true);
					mNotifyManager.notify(type==DownloadTask.TYPE_AUDIO?t.id:1000+t.id,mBuilder.build());	
				}
				
				// Only this start id is released, so the service keeps running while other start
				// commands are still outstanding.
				stopSelf(startId);

			} catch (Exception ex) {				
				ex.printStackTrace();
				
				// IOExceptions, exceptions without a message, and the too-short-content exception
				// are not reported; all exceptions, reported or not, still go to onFailed.
				if (!(ex instanceof IOException) && ex.getMessage() != null && !ex.getMessage().equals(EncryptedStrings.get(context,R.string.BeenAlmostSailendraMakes)))
				SpiceReferenceseditRose.report(ex);
				onFailed(file,this.intent, ex,t, type,startId,engine);

			}

		}

	}

}
