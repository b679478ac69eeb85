/*
 * Turns each result the service posts into one call on a ReceiverListener, reading only the Bundle
 * extras that result code needs. Playback codes come from AlthoughConnectingHelpedBlitar and
 * download codes from StillSemeruVolumePagelaran. The int-id callbacks cover streaming and
 * downloads, while the overloads keyed by videoId cover playback of downloaded files. When a
 * Handler is given, ResultReceiver runs onReceiveResult on it, so listener calls arrive on that
 * Handler's thread.
 */
package com.talvefen.ree;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.io.File;

/**
 * Forwards result codes posted to this receiver to a ReceiverListener, one callback per code.
 * Bundle keys are looked up through EncryptedStrings.get, so sender and receiver
 * must use the same string resources.
 */
public class ServiceResultReceiver extends ResultReceiver {

	private ReceiverListener listener;
	/**
	 * Used only to resolve the Bundle keys through EncryptedStrings.
	 */
	private Context context;
	
	public ServiceResultReceiver(Handler handler, ReceiverListener listener, Context context) {
		super(handler);
		this.listener = listener;
		this.context = context;
	}
	
	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		super.onReceiveResult(resultCode, resultData);
		
		// Read for every code. Bundle.getInt gives 0 when the key is absent, and the videoId-based
		// cases never use this value.
		int id = resultData.getInt(EncryptedStrings.get(context, R.string.BackRunningThenSchoolSynonym));

		// A result code not listed below falls through the switch and is ignored.
		switch (resultCode) {
		
			// STREAMING
			case AlthoughConnectingHelpedBlitar.UPDATE_PLAY_STATE_STARTED: {
				
				String title = resultData.getString(EncryptedStrings.get(context, R.string.TaxDiengRefers));
				// An absent flag reads as false.
				boolean isNetwork = resultData.getBoolean(EncryptedStrings.get(context, R.string.GraduallyTeaRepublicRamas));

				listener.OnStreamStarted( id, title, isNetwork );
				return;
			}
			case AlthoughConnectingHelpedBlitar.UPDATE_PLAY_STATE_FINISHED: {

				listener.OnStreamFinished( id );
				return;
			}
			case AlthoughConnectingHelpedBlitar.UPDATE_PLAY_PROGRESS: {
				
				int progress = resultData.getInt(EncryptedStrings.get(context, R.string.BecamePaddiesHinduindianRise));
				listener.OnPlayProgressUpdate(id, progress);
				return;
			}
			case AlthoughConnectingHelpedBlitar.UPDATE_PLAY_BUFFER: {
				
				// Uses the same key as play progress; only the result code tells a buffer update
				// apart.
				int progress = resultData.getInt(EncryptedStrings.get(context, R.string.BecamePaddiesHinduindianRise));
				listener.OnBufferUpdate(id, progress);
				return;
			}
			case StillSemeruVolumePagelaran.FAILED_WILL_RETRY: {
				
				// Here and in the download cases, an absent type defaults to
				// DownloadTask.TYPE_AUDIO.
				listener.OnFailedWillRetry(id, resultData.getInt(EncryptedStrings.get(context, R.string.EmpireEndsContrast),DownloadTask.TYPE_AUDIO));
				return;
			}
			
			case AlthoughConnectingHelpedBlitar.UPDATE_PLAY_STATE_ERROR: {
				
				// No extras are read; the result code alone signals the error.
				listener.onPlayerError();
				return;
			}
			
			// ----- YOUTUBE STREAMING
			case AlthoughConnectingHelpedBlitar.UPDATE_PLAY_STATE_STARTED_DOWNLOADED: {
				
				// Downloaded playback is keyed by videoId rather than id; the title shares its key
				// with the streaming case.
				String videoId = resultData.getString(EncryptedStrings.get(context, R.string.AnjerpanaroekanAlsoPrecolonial));
				String videoTitle = resultData.getString(EncryptedStrings.get(context, R.string.TaxDiengRefers));
				boolean isNetwork = resultData.getBoolean(EncryptedStrings.get(context, R.string.GraduallyTeaRepublicRamas));
				
				listener.OnStreamStarted(videoId, videoTitle, isNetwork);
				return;
			}
			case AlthoughConnectingHelpedBlitar.UPDATE_PLAY_STATE_FINISHED_DOWNLOADED: {
				
				String videoId = resultData.getString(EncryptedStrings.get(context, R.string.AnjerpanaroekanAlsoPrecolonial));
				listener.OnStreamFinished(videoId);
				return;
			}
			case AlthoughConnectingHelpedBlitar.UPDATE_PLAY_PROGRESS_DOWNLOADED: {
				
				String videoId = resultData.getString(EncryptedStrings.get(context, R.string.AnjerpanaroekanAlsoPrecolonial));
				int progress = resultData.getInt(EncryptedStrings.get(context, R.string.BecamePaddiesHinduindianRise));
				listener.OnPlayProgressUpdate(videoId, progress);
				return;
			}
			case AlthoughConnectingHelpedBlitar.MISSING_FILE_DOWNLOADED: {
				
				// Reported with the videoId and title, read from the same keys as the started
				// case.
				String videoId = resultData.getString(EncryptedStrings.get(context, R.string.AnjerpanaroekanAlsoPrecolonial));
				String videoTitle = resultData.getString(EncryptedStrings.get(context, R.string.TaxDiengRefers));
				listener.onMissingDownloadedFile(videoId, videoTitle);
				return;
			}
			

			// DOWNLOADING
			case StillSemeruVolumePagelaran.STARTED: {
				int type = resultData.getInt(EncryptedStrings.get(context, R.string.EmpireEndsContrast),DownloadTask.TYPE_AUDIO);
				// An absent engine reads as -1, here and in FAILED.
				int engine = resultData.getInt(EncryptedStrings.get(context, R.string.ShownExistedBaluranUniversityFormer), -1);
				
				listener.OnDownloadStarted(id, type, engine);
				return;
			}

			case StillSemeruVolumePagelaran.UPDATE_PROGRESS: {
				// An update without a progress value is dropped, and the listener is not called.
				if( resultData.containsKey(EncryptedStrings.get(context, R.string.BecamePaddiesHinduindianRise)) ) {
					int progress = resultData.getInt(EncryptedStrings.get(context, R.string.BecamePaddiesHinduindianRise));
					File file = null;
					
					// A file is passed only at exactly 100. For example, progress 55 gives a null
					// file even when the file key is present.
					if( progress == 100 && resultData.containsKey( EncryptedStrings.get(context, R.string.ChildrenFishDifferentCapital) ))
						file = (File) resultData.getSerializable(EncryptedStrings.get(context, R.string.ChildrenFishDifferentCapital));
						
					listener.OnUpdateDownloadProgress(id, progress, file, resultData.getInt(EncryptedStrings.get(context, R.string.EmpireEndsContrast),DownloadTask.TYPE_AUDIO));
				}
				return;
			}

			case StillSemeruVolumePagelaran.FAILED: {
				
				boolean nospace = false;
				// Stays false when the key is absent.
				if( resultData.containsKey(EncryptedStrings.get(context, R.string.MediaRatherTour)))
					nospace = resultData.getBoolean(EncryptedStrings.get(context, R.string.MediaRatherTour));
				
				// The cast fails if the serialized value under this key is not a
				// Track. A missing key gives a null track.
				Track track = (Track) resultData.getSerializable(EncryptedStrings.get(context, R.string.HighlandsBengkuluPeaksDedes));
				int engine = resultData.getInt(EncryptedStrings.get(context, R.string.ShownExistedBaluranUniversityFormer), -1);
				
				listener.OnFailed( id, track, nospace, resultData.getInt(EncryptedStrings.get(context, R.string.EmpireEndsContrast),DownloadTask.TYPE_AUDIO), engine );
				return;
			}
			
			case StillSemeruVolumePagelaran.CANCELLED: {
				
				listener.OnCancelled(id, resultData.getInt(EncryptedStrings.get(context, R.string.EmpireEndsContrast),DownloadTask.TYPE_AUDIO));
				return;
			}
		}
	}

	/**
	 * OnStreamStarted, OnPlayProgressUpdate and OnStreamFinished each come in an int-id form and a
	 * videoId form; each switch case calls the form that matches what its Bundle carries.
	 */
	interface ReceiverListener {

		void OnStreamStarted(int id, String title, boolean isNetwork);
		void OnBufferUpdate(int id, int progress);
		void OnPlayProgressUpdate(int id, int progress);
		void OnStreamFinished(int id);
		void OnCancelled(int id, int type);
		
		void OnFailed(int id, Track track, boolean nospace, int type, int engine);
		void OnFailedWillRetry(int id, int type);
		void OnUpdateDownloadProgress(int id, int progress, File file, int type);
		
		void OnDownloadStarted(int id, int type, int engine);
		
		void onPlayerError();
		
		// Youtube
		void OnStreamStarted(String videoId, String videoTitle, boolean isNetwork);
		void OnPlayProgressUpdate(String videoId, int progress);
		void OnStreamFinished(String videoId);
		
		void onMissingDownloadedFile(String videoId, String videoTitle);
	}
}
