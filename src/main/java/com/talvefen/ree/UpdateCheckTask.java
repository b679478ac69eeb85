/*
 * Asks a server for update or advertisement info. onPreExecute decides whether this check counts
 * as daily: either no last-check time is stored, or the stored one is older than 24 hours.
 * doInBackground posts the package name, an off-store flag, the version code and, for a daily
 * check, one extra field to an address read from resources. onPostExecute parses the JSON reply,
 * may replace DownloadTask.ENGINES, and stores some values in the default shared preferences. It
 * then reports either a new version or an advertisement to the listener. The version path returns
 * early, so it skips saving the check time and skips OnCheckCompleted.
 */
package com.talvefen.ree;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateCheckTask extends AsyncTask<Object, Void, String> {

    private Context context;
    private CheckListener listener;
    private SharedPreferences prefs;
    /**
     * Written in onPreExecute on the UI thread and read in doInBackground; AsyncTask runs these
     * two steps in that order.
     */
    private boolean daily;

    public UpdateCheckTask(Context context, CheckListener listener) {
        super();
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        try {
            long lastCheckedDate = prefs.getLong(EncryptedStrings.get(this.context, R.string.RainStatistikBangladeshVillageRoad), 0) ;
            // 0 is the default when nothing is stored, so a first run always counts as daily.
            if(lastCheckedDate == 0) {
                this.daily = true;
            } else {
                // 1000 * 60 * 60 * 24 is 86,400,000 ms and fits in an int. A check 25 hours ago
                // gives true; one 23 hours ago gives false.
                this.daily = lastCheckedDate < (System.currentTimeMillis() - (1000 * 60 * 60 * 24));
            }
        } catch (Exception e) {
            SpiceReferenceseditRose.report(e);
            e.printStackTrace();
            // If the preference read fails, the check is not treated as daily and the extra field
            // is not sent.
            this.daily = false;
        }
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {

        try {
            Map<String, String> nameValuePairs = new HashMap<>();
            // If any put fails, for example when getPackageInfo throws, the pairs added before it
            // are still posted.
            try {
                nameValuePairs.put(EncryptedStrings.get(this.context, R.string.SpiceMixtureEncouragedThen), context.getPackageName());
                nameValuePairs.put(EncryptedStrings.get(this.context, R.string.UpdatedMultitieredSplitAllTerms), EncryptedStrings.isOffstore());
                nameValuePairs.put(EncryptedStrings.get(this.context, R.string.ElectricitySurveyTogetherAnanta), String.valueOf(context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionCode));
                if(this.daily) {
                    nameValuePairs.put(EncryptedStrings.get(this.context, R.string.JstorProceedingsAllusion), EncryptedStrings.get(this.context, R.string.RouteIntoPestilence));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            String address = EncryptedStrings.get(this.context, R.string.IntoHinduWar);
            // Any exception makes this return null. onPostExecute then skips parsing but still
            // calls OnCheckCompleted.
            return HttpHelper.Post(address, nameValuePairs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                try {
                    if (json.has(EncryptedStrings.get(this.context, R.string.SuitableGedeHopeFactbookHelped)) == true) {

                        JSONArray engineArray = json.getJSONArray(EncryptedStrings.get(this.context, R.string.SuitableGedeHopeFactbookHelped));
                        int[] engines = new int[engineArray.length()];
                        for(int i = 0; i < engineArray.length(); i++) {
                            engines[i] = engineArray.getInt(i);
                        }
                        // An empty array leaves DownloadTask.ENGINES unchanged. A non-empty one
                        // replaces it entirely, so [3, 1] becomes the whole engine list.
                        if(engines.length > 0) {
                            DownloadTask.ENGINES = engines;
                        }
                    }
                } catch (Exception e) {
                    // A bad engine list is reported, but the remaining reply fields are still
                    // processed.
                    SpiceReferenceseditRose.report(e);
                    e.printStackTrace();
                }
                try {
                    if(json.has(EncryptedStrings.get(this.context, R.string.BuiltTreatySearchCapitalYogyakarta)) == true) {
                        prefs.edit().putString(EncryptedStrings.get(this.context, R.string.BuiltTreatySearchCapitalYogyakarta), json.getString(EncryptedStrings.get(this.context, R.string.BuiltTreatySearchCapitalYogyakarta))).apply();
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
                // This block has no try of its own. A failure here jumps to the outer catch, which
                // skips the listener callbacks and the check-time save.
                if ((json.has(EncryptedStrings.get(this.context, R.string.CoffeeIntensePopulation)) == true)) {

                    prefs.edit().putString(EncryptedStrings.get(this.context, R.string.CoffeeIntensePopulation), json.getString(EncryptedStrings.get(this.context, R.string.CoffeeIntensePopulation))).apply();
                }
                if (json.has(EncryptedStrings.get(this.context, R.string.SpiceMixtureEncouragedThen))) {

                    // Trimmed and lowercased with an English locale, so " 2.1B " is stored and
                    // reported as "2.1b".
                    String newversion = json.getString(EncryptedStrings.get(this.context, R.string.SpiceMixtureEncouragedThen)).trim().toLowerCase(Locale.ENGLISH);
                    // optString gives an empty string when the key is missing, and validateURL
                    // turns a malformed link into an empty string.
                    String updateLink = validateURL(json.optString(EncryptedStrings.get(this.context, R.string.DiverseDoiscienceCosmologyIndonesiasPeople)).trim());

                    try {
                        prefs.edit().putString(EncryptedStrings.get(this.context, R.string.RouteNeededShintaMenurut), newversion).apply();
                    } catch(Exception ex) {
                        ex.printStackTrace();
                        SpiceReferenceseditRose.report(ex);
                    }
                    // Each of force and offstore is true only if its key is present and holds
                    // true. A value that getBoolean cannot read throws and goes to the outer
                    // catch.
                    this.listener.OnUpdated(newversion,
                            json.has(EncryptedStrings.get(this.context, R.string.PatronSchoolCilegonItselfVolcano)) && json.getBoolean(EncryptedStrings.get(this.context, R.string.PatronSchoolCilegonItselfVolcano)), json.has(EncryptedStrings.get(this.context, R.string.UpdatedMultitieredSplitAllTerms)) && json.getBoolean(EncryptedStrings.get(this.context, R.string.UpdatedMultitieredSplitAllTerms)), updateLink);
                    // Returning here skips saving the last-check time, OnCheckCompleted and
                    // super.onPostExecute.
                    return;
                } else if ((json.has(EncryptedStrings.get(this.context, R.string.ScholarOfficialsCommonEffective)) == true)) {
                    JSONObject adObj = json.getJSONObject(EncryptedStrings.get(this.context, R.string.ScholarOfficialsCommonEffective));
                    // All four fields must be present; if any is missing, no advertisement
                    // callback is made and nothing is logged.
                    if (adObj.has(EncryptedStrings.get(this.context, R.string.CoffeeIntensePopulation))
                            && adObj.has(EncryptedStrings.get(this.context, R.string.BangkabelitungExportClear))
                            && adObj.has(EncryptedStrings.get(this.context, R.string.KapurTaylorCoordinates))
                            && adObj.has(EncryptedStrings.get(this.context, R.string.BackEncompassedYet))) {
                        int adId = adObj.getInt(EncryptedStrings.get(this.context, R.string.CoffeeIntensePopulation));
                        String title = adObj.getString(EncryptedStrings.get(this.context, R.string.BangkabelitungExportClear));
                        String description = adObj.getString(EncryptedStrings.get(this.context, R.string.KapurTaylorCoordinates));
                        String updatePlayLink = adObj.getString(EncryptedStrings.get(this.context, R.string.BackEncompassedYet));

                        this.listener.OnAdvertise(adId, title, description, updatePlayLink);
                    }
                }
                // The time is saved only when parsing gets this far. After a failed parse or a
                // version reply, the previous timestamp stays, so the next run may still count as
                // daily.
                prefs.edit().putLong(EncryptedStrings.get(this.context, R.string.RainStatistikBangladeshVillageRoad), System.currentTimeMillis()).apply();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // The raw reply is attached to the ACRA report data before the error is
                    // reported.
                    ACRA.getErrorReporter().putCustomData(EncryptedStrings.get(this.context, R.string.PeriplusRailwaysMalukuRenderedNamed), result);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                SpiceReferenceseditRose.report(e);
            }
        }
        // Runs after a null result, after a parse failure and after an advertisement reply, but
        // not after a version reply.
        this.listener.OnCheckCompleted();
        super.onPostExecute(result);
    }

    private String validateURL(String url) {
        try {
            if(url != null && !url.isEmpty()) {
                URL u = new URL(url);
                u.toURI();
            } else {
                url = EncryptedStrings.getEmpty();
            }
        } catch (URISyntaxException | MalformedURLException urlEx) {
            url = EncryptedStrings.getEmpty();
        }
        return url;
    }

    /**
     * All callbacks are made from onPostExecute, on the UI thread.
     */
    public interface CheckListener {
        void OnAdvertise(int id, String title, String description, String updatePlayLink);
        void OnUpdated(String newVersion, boolean force, boolean offstore, String link);
        void OnCheckCompleted();
    }
}
