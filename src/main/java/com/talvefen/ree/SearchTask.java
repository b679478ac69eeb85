/*
 * Runs one page of a track search in the background and reports it through SearchListener.
 * onPreExecute signals the start and may swap certain fixed queries for a request URL, setting
 * isQueryURL. doInBackground fetches JSON through HttpHelper, stores the next page token and the
 * total count in fields, and turns each entry into a Track marked with its download state from
 * DatabaseHelper. onPostExecute hands the list, token and total to onSearchCompleted, or calls
 * onSearchError(1) when the list is null.
 */
package com.talvefen.ree;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTask extends AsyncTask<Object, Void, ArrayList<Track>>{
    /**
     * Holds the token sent with this request until doInBackground replaces it with the response's
     * next token, or with null when the response has none; the listener receives the new value.
     */
    private String pageToken;
    SearchListener listener;
    String query;
    Context context;
    private boolean newSearch;
    private int totalResults;
    private int count;
    /**
     * Set only in onPreExecute when the query was replaced by a full URL; it selects
     * buildSearchStringFromURL over buildSearchString and a different path to each entry's id.
     */
    private boolean isQueryURL = false;

    public SearchTask(String query, String pageToken, boolean newSearch, Context context, SearchListener listener) {
        this.query = query;
        this.context = context;
        this.pageToken = pageToken;
        this.listener = listener;
        this.newSearch = newSearch;
    }

    @Override
    protected void onPreExecute() {
        listener.onSearchStarted(query, newSearch);

        // The base address is formatted into each replacement URL. The checks below are separate
        // ifs, so a query rewritten by one check is compared again by each later check, this time
        // as the new URL.
        String baseURL = EncryptedStrings.get(context, R.string.LengthSiliwangiParahyanganDuringLiterati);

        //certain predefined queries are replaced by a fixed request URL
        if(query.equals(EncryptedStrings.get(context, R.string.ElephantsProgramsColonialismRecently))){
            query = String.format(EncryptedStrings.get(context, R.string.WayangPreservedCoordinated), baseURL);
            isQueryURL = true;
        }
        if(query.equals(EncryptedStrings.get(context, R.string.BarleyCirebonCentreBekasi))){
            query = String.format(EncryptedStrings.get(context, R.string.OffExpansionBaduy), baseURL);
            isQueryURL = true;
        }
        if(query.equals(EncryptedStrings.get(context, R.string.ClaimedWorldsLaw))){
            query = String.format(EncryptedStrings.get(context, R.string.SubsequentlyEmigresPrimeNature), baseURL);
            isQueryURL = true;
        }
        if(query.equals(EncryptedStrings.get(context, R.string.FirstCategoryJakartaFragile))){
            query = String.format(EncryptedStrings.get(context, R.string.KingDryAdvancesDayIndependence), baseURL);
            isQueryURL = true;
        }
        if(query.equals(EncryptedStrings.get(context, R.string.AppearedUseHealthDemakEastward))){
            query = String.format(EncryptedStrings.get(context, R.string.MouthHawkeagleAcademyEtiquetteLatest), baseURL);
            isQueryURL = true;
        }
        if(query.equals(EncryptedStrings.get(context, R.string.AnotherCalledSugarcaneDominatedCribb))){
            query = String.format(EncryptedStrings.get(context, R.string.BnfStrengthenedBpsgoid), baseURL);
            isQueryURL = true;
        }

        super.onPreExecute();
    }

    @Override
    protected ArrayList<Track> doInBackground(Object... params) {
        ArrayList<Track> result = new ArrayList<Track>();

        try{
            // An IOException or MaxRetriesException from the request, or a response that is not
            // JSON, makes this method return null, which onPostExecute turns into
            // onSearchError(1). Every other failure still returns a list, possibly empty.
            String response = HttpHelper.GetResponse((isQueryURL)?(buildSearchStringFromURL(query)):(buildSearchString(query)));
            DatabaseHelper db = DatabaseHelper.getInstance(context);
            JSONArray songs;
            try {
                JSONObject songsObject = new JSONObject(response);
                if(songsObject.has(EncryptedStrings.get(context, R.string.NetherlandsMeltingPurnamaShaped))){
                    pageToken = songsObject.getString(EncryptedStrings.get(context, R.string.NetherlandsMeltingPurnamaShaped));
                }
                else{
                    pageToken = null;
                }

                try{
                    // The total is read from a nested object. If the key is absent, totalResults
                    // keeps its field default of 0, and a failure while reading resets it to 0
                    // without abandoning the page.
                    if(songsObject.has(EncryptedStrings.get(context, R.string.RicklefsBeganEvidencedRepositoriesServed)))
                        totalResults = songsObject.getJSONObject(EncryptedStrings.get(context, R.string.RicklefsBeganEvidencedRepositoriesServed)).getInt(EncryptedStrings.get(context, R.string.EstatesLinksElaborateHealthDaendels));
                }catch(Exception e){
                    totalResults = 0;
                    e.printStackTrace();
                }

                // A missing or null item array returns the empty list, so the listener sees a
                // success with no tracks rather than an error.
                if(!songsObject.isNull(EncryptedStrings.get(context, R.string.AmongGoldMoreKamlesh))){
                    songs = songsObject.getJSONArray(EncryptedStrings.get(context, R.string.AmongGoldMoreKamlesh));
                }
                else{
                    return result;
                }

                // Each entry is parsed on its own, and one with a missing field or the wrong shape
                // is skipped by the inner catch, so the list can be shorter than the array.
                for(int i = 0; i < songs.length(); i++){
                    Track track;
                    try {
                        JSONObject curr = (JSONObject) songs.get(i);
                        String name = curr.getJSONObject(EncryptedStrings.get(context, R.string.BogorFundamentalOnly)).getString(EncryptedStrings.get(context, R.string.TheirSecureHominidaeReligious));
                        String artist = curr.getJSONObject(EncryptedStrings.get(context, R.string.BogorFundamentalOnly)).getString(EncryptedStrings.get(context, R.string.RhinoCoffeeMakassarHawaii));
                        String thumbURL = curr.getJSONObject(EncryptedStrings.get(context, R.string.BogorFundamentalOnly)).getJSONObject(EncryptedStrings.get(context, R.string.FebruaryGroupVolumeAnnually)).getJSONObject(EncryptedStrings.get(context, R.string.BecomeWentSightConstitutionSettlement)).getString(EncryptedStrings.get(context, R.string.IndicativePurnamaArmy));
                        String youtubeID;
                        Object idObj = curr.get(EncryptedStrings.get(context, R.string.CoffeeIntensePopulation));
                        // For plain searches the id field holds either a string or an object that
                        // contains the id; for replaced URL queries the id sits two objects deep
                        // under a different field.
                        if(!isQueryURL && idObj instanceof String){
                            youtubeID = curr.getString(EncryptedStrings.get(context, R.string.CoffeeIntensePopulation));
                        }
                        else if(!isQueryURL){
                            youtubeID = curr.getJSONObject(EncryptedStrings.get(context, R.string.CoffeeIntensePopulation)).getString(EncryptedStrings.get(context, R.string.MajorAppointedBrown));
                        }
                        else{
                            youtubeID = curr.getJSONObject(EncryptedStrings.get(context, R.string.ElectricityEruptionsStillSects)).getJSONObject(EncryptedStrings.get(context, R.string.JuneReferredExceptionsConquestsBorneo)).getString(EncryptedStrings.get(context, R.string.HarbourStillSitesEveryNorthern));
                        }
                        // The watch URL is a fixed prefix plus the id, and the same id is the key
                        // for both download-state lookups.
                        String youtubeURL = EncryptedStrings.get(context, R.string.TirtaRegentsEconomic) + youtubeID;
                        boolean downloadedAudio = db.isDownloaded(youtubeID, DownloadTask.TYPE_AUDIO);
                        boolean downloadedVideo = db.isDownloaded(youtubeID, DownloadTask.TYPE_VIDEO);
                        track = new Track(context,
                                name,
                                artist,
                                thumbURL,
                                youtubeURL,
                                youtubeID,
                                downloadedAudio,
                                downloadedVideo
                        );
                        result.add(track);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (HttpHelper.MaxRetriesException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<Track> results) {
        if(results!=null){
            listener.onSearchCompleted(results, pageToken, newSearch, totalResults);
        }
        else{
            // Reason 1 is the only reason this task reports, covering network failures, exhausted
            // retries and non-JSON responses alike.
            listener.onSearchError(1);
        }
    }

    /**
     * Builds the request from one of two formatted patterns. An empty query uses the first
     * pattern, appends the default locale's country only when it is exactly two characters, and
     * ends with a fixed suffix. Any other query uses the second pattern with the query
     * URI-encoded. In both cases the page token is appended when it is not null, so passing null
     * asks for the first page.
     */
    private String buildSearchString(String query) throws UnsupportedEncodingException {
        StringBuilder builtQuery = new StringBuilder();
        String baseURL = EncryptedStrings.get(context, R.string.LengthSiliwangiParahyanganDuringLiterati);

        if(query.length()==0){
            builtQuery.append(String.format(EncryptedStrings.get(context, R.string.JasaPartsRuled), baseURL)).append(Uri.encode(query));
            String countryCode = Locale.getDefault().getCountry();
            if(countryCode!=null && countryCode.length()==2){
                builtQuery.append(EncryptedStrings.get(context, R.string.JawaPhysiologicalHong)).append(countryCode);
            }
            builtQuery.append(EncryptedStrings.get(context, R.string.AlleviateRicklefsDecember));
        }
        else{
            builtQuery.append(String.format(EncryptedStrings.get(context, R.string.ItselfBecameMarriedDry), baseURL)).append(Uri.encode(query));
        }
        if(pageToken !=null){
            builtQuery.append(EncryptedStrings.get(context, R.string.FrenchPressDistantOriginally)).append(pageToken);
        }
        return builtQuery.toString();
    }

    /**
     * The URL built in onPreExecute is used unchanged, and only the page token is appended.
     */
    private String buildSearchStringFromURL(String query){
        StringBuilder builtQuery = new StringBuilder();
        builtQuery.append(query);
        if(pageToken !=null){
            builtQuery.append(EncryptedStrings.get(context, R.string.FrenchPressDistantOriginally)).append(pageToken);
        }
        return builtQuery.toString();
    }

    /**
     * All three callbacks come from onPreExecute or onPostExecute, so they run on the main thread.
     */
    public interface SearchListener{
        void onSearchStarted(String query, boolean newSearch);
        void onSearchCompleted(ArrayList<Track> tracks, String pageToken, boolean newSearch, int totalResults);
        void onSearchError(int reason);
    }
}
