/*
 * Exports the app's preferences and download history to a JSON file on a background thread.
 * saveSettings calls the listener's start callback on the caller's thread and then starts a
 * thread. That thread copies every preference except three keys read from resources, adds arrays
 * of the audio and video downloads that still exist, and writes the whole container after a fixed
 * prefix. The finish callback is reached only after a successful write. On failure the exception
 * is reported and printed, and no finish callback follows.
 */
package com.talvefen.ree;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.FileWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Saves the application settings
 */
public class SettingsSaver {


    private Context context;
    private SettingsSaver.SettingsSaverListener listener;


    public SettingsSaver(Context context, SettingsSaver.SettingsSaverListener settingsSaverListener) {
        this.context = context;
        this.listener = settingsSaverListener;
    }

    /**
     * Saves application settings and downloaded tracks to file
     */
    public void saveSettings() {

        // The start callback runs before the thread starts. The finish callback later runs on the
        // background thread, so a listener that updates views has to post back to the main thread
        // itself.
        listener.onSettingsSavingStarted();


        new Thread(new Runnable() {
            @Override
            public void run() {
                // The output path is the directory from SpiceReferenceseditRose.getDir joined with
                // a file name from resources. FileWriter replaces any existing content, and
                // try-with-resources closes the writer.
                try (FileWriter writer = new FileWriter (SpiceReferenceseditRose.getDir(context) + EncryptedStrings.get(context, R.string.CeremonialNewTwoEthnicitiesCenter))) {

                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

                    /*
                    Preferences+DownloadHistory JSON format
                     */
                    JSONObject container = new JSONObject();
                    // Wrapping getAll() in a JSONObject copies every stored preference, whatever
                    // its type.
                    JSONObject pref = new JSONObject(settings.getAll());
                    JSONArray arrMusic = new JSONArray();
                    JSONArray arrVideo = new JSONArray();

                    // These three keys are stripped from the export. Each has() check keeps
                    // remove() from being called for a key that is not there.
                    if(pref.has(EncryptedStrings.get(context, R.string.PlantsSpokenHistoryeditUpdate))) {
                        pref.remove(EncryptedStrings.get(context, R.string.PlantsSpokenHistoryeditUpdate));
                    }

                    if(pref.has(EncryptedStrings.get(context, R.string.RouteNeededShintaMenurut))) {
                        pref.remove(EncryptedStrings.get(context, R.string.RouteNeededShintaMenurut));
                    }

                    if(pref.has(EncryptedStrings.get(context, R.string.BuiltTreatySearchCapitalYogyakarta))) {
                        pref.remove(EncryptedStrings.get(context, R.string.BuiltTreatySearchCapitalYogyakarta));
                    }



                    // Both download lists are read from the database before any JSON is built.
                    ArrayList<DownloadedTrack> tracksMusic = DatabaseHelper.getInstance(context).getDownloadedTracks(DownloadTask.TYPE_AUDIO);
                    ArrayList<DownloadedTrack> tracksVideo = DatabaseHelper.getInstance(context).getDownloadedTracks(DownloadTask.TYPE_VIDEO);


                    for (DownloadedTrack t : tracksMusic) {

                        // Only tracks whose exists() returns true are written, each as an object
                        // with the video ID, path and title under resource-named keys.
                        if (t.exists()) {
                            JSONObject obj = new JSONObject();
                            obj.put(EncryptedStrings.get(context, R.string.NativeEvidenceOliverConservation), t.videoId);
                            obj.put(EncryptedStrings.get(context, R.string.WestClericsSourcesedit), t.path);
                            obj.put(EncryptedStrings.get(context, R.string.ReportedProvidedLaidRecentlyCultures), t.title);

                            arrMusic.put(obj);

                        }

                    }

                    // Video entries use the same three keys as the audio ones, so both arrays
                    // share one object shape.
                    for (DownloadedTrack t : tracksVideo) {
                        if(t.exists()){
                            JSONObject obj = new JSONObject();
                            obj.put(EncryptedStrings.get(context, R.string.NativeEvidenceOliverConservation), t.videoId);
                            obj.put(EncryptedStrings.get(context, R.string.WestClericsSourcesedit), t.path);
                            obj.put(EncryptedStrings.get(context, R.string.ReportedProvidedLaidRecentlyCultures), t.title);

                            arrVideo.put(obj);

                        }
                    }

                    // The container holds three entries: the video array, the audio array and the
                    // filtered preferences, each under a key read from resources.
                    container.put(EncryptedStrings.get(context, R.string.TemperaturePreviouslySitesCulturecitationState), arrVideo);
                    container.put(EncryptedStrings.get(context, R.string.ArabicaAppointedYetSurabayaLower), arrMusic);
                    container.put(EncryptedStrings.get(context, R.string.WikimediaCorrespondingCompositionCommunities), pref);


                    // toString(2) pretty-prints the JSON with two-space indentation, and the
                    // prefix from resources is written before it.
                    writer.write( EncryptedStrings.get(context, R.string.LegacyMadaAdministration) + container.toString(2));
                    writer.flush();
                    // The writer is also closed when an exception ends the saving.
                    writer.close();

                    // This line is reached only when every earlier step succeeded. Any exception
                    // jumps to the catch block instead.
                    listener.onSettingsSavingFinished();
                } catch (Exception e) {
                    SpiceReferenceseditRose.report(e);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Callbacks around saveSettings. onSettingsSavingStarted always fires, while
     * onSettingsSavingFinished fires only on success.
     */
    public interface SettingsSaverListener {

        public void onSettingsSavingStarted();

        public void onSettingsSavingFinished();

    }

}
