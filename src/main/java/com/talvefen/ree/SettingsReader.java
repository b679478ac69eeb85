/*
 * Restores saved settings and downloads on a new thread. If a file in the app's directory exists,
 * it is read as JSON and its settings object is copied into the default SharedPreferences, along
 * with a flag preference set to true. Listed audio and video downloads whose files still exist are
 * then registered again in DatabaseHelper. The start callback fires only when the file exists, and
 * the finish callback fires only when every step succeeds. Both callbacks run on the background
 * thread, not the main thread.
 */
package com.talvefen.ree;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsReader {
    private Context context;
    private SettingsReaderListener listener;

    public SettingsReader(Context context, SettingsReaderListener listener){
        this.context = context;
        this.listener = listener;
    }

    public interface SettingsReaderListener{
        void onSettingsReadingStarted();
        void onSettingsReadingFinished();
    }

    public void readSettings(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // A missing file ends the run with neither callback.
                    File file = new File(SpiceReferenceseditRose.getDir(context) + EncryptedStrings.get(context, R.string.CeremonialNewTwoEthnicitiesCenter));
                    if(file.exists()){
                        listener.onSettingsReadingStarted();
                        FileInputStream stream = new FileInputStream(file);
                        // The buffer is sized by available() and filled by a single read call, and
                        // the bytes are then decoded with the platform's default charset.
                        int size = stream.available();
                        byte[] buffer = new byte[size];
                        stream.read(buffer);
                        stream.close();
                        String json = new String(buffer);

                        JSONObject data = new JSONObject(json);

                        // A missing settings object throws here, before the editor exists, so no
                        // preference is written and no download is restored.
                        JSONObject settings = data.getJSONObject(EncryptedStrings.get(context, R.string.WikimediaCorrespondingCompositionCommunities));
                        Iterator<String> keys = settings.keys();
                        SharedPreferences settingsPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = settingsPrefs.edit();
                        // Two keys are skipped. Every other value is stored through the editor
                        // method that matches its Java type, and a value of any other type, such
                        // as a nested object, an array or a Double, is dropped.
                        while(keys.hasNext()){
                            String key = keys.next();
                            Object value = settings.get(key);
                            if(key.equals(EncryptedStrings.get(context, R.string.RouteNeededShintaMenurut)) ||
                                    key.equals(EncryptedStrings.get(context, R.string.BuiltTreatySearchCapitalYogyakarta))){
                                continue;
                            }
                            if(value instanceof Boolean)
                                editor.putBoolean(key, (boolean)value);
                            else if(value instanceof String)
                                editor.putString(key, (String)value);
                            else if(value instanceof Integer)
                                editor.putInt(key, (int)value);
                            else if(value instanceof Float)
                                editor.putFloat(key, (float)value);
                            else if(value instanceof Long)
                                editor.putLong(key, (long)value);
                        }
                        // The flag goes into the same editor as the copied values, so one
                        // asynchronous apply writes all of them together.
                        editor.putBoolean(EncryptedStrings.get(context, R.string.PlantsSpokenHistoryeditUpdate), true);
                        editor.apply();

                        DatabaseHelper db = DatabaseHelper.getInstance(context);
                        // Each download array is optional. An entry is added only when the file at
                        // its path exists, so entries that name deleted files add nothing, and
                        // both loops pass the same three fields with the audio or video type.
                        if(data.has(EncryptedStrings.get(context, R.string.ArabicaAppointedYetSurabayaLower))){
                            JSONArray audioDownloads = data.getJSONArray(EncryptedStrings.get(context, R.string.ArabicaAppointedYetSurabayaLower));
                            for(int i = 0; i < audioDownloads.length(); i++){
                                JSONObject track = audioDownloads.getJSONObject(i);
                                if(new File(track.getString(EncryptedStrings.get(context, R.string.WestClericsSourcesedit))).exists()){
                                    db.addDownload(track.getString(EncryptedStrings.get(context, R.string.NativeEvidenceOliverConservation)), track.getString(EncryptedStrings.get(context, R.string.WestClericsSourcesedit)), track.getString(EncryptedStrings.get(context, R.string.ReportedProvidedLaidRecentlyCultures)), DownloadTask.TYPE_AUDIO);
                                }
                            }
                        }
                        if(data.has(EncryptedStrings.get(context, R.string.TemperaturePreviouslySitesCulturecitationState))){
                            JSONArray videoDownloads = data.getJSONArray(EncryptedStrings.get(context, R.string.TemperaturePreviouslySitesCulturecitationState));
                            for(int i = 0; i < videoDownloads.length(); i++){
                                JSONObject track = videoDownloads.getJSONObject(i);
                                if(new File(track.getString(EncryptedStrings.get(context, R.string.WestClericsSourcesedit))).exists()){
                                    db.addDownload(track.getString(EncryptedStrings.get(context, R.string.NativeEvidenceOliverConservation)), track.getString(EncryptedStrings.get(context, R.string.WestClericsSourcesedit)), track.getString(EncryptedStrings.get(context, R.string.ReportedProvidedLaidRecentlyCultures)), DownloadTask.TYPE_VIDEO);
                                }
                            }
                        }

                        listener.onSettingsReadingFinished();
                    }
                }
                catch(Exception e){
                    // A failure inside a download loop lands here after the preferences were
                    // applied and earlier entries were added, and those changes stay in place.
                    SpiceReferenceseditRose.report(e);
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
