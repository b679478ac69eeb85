/*
 * Supplies search suggestions by extending the platform's recent-suggestions provider, which keeps
 * past queries only (DATABASE_MODE_QUERIES) under an authority equal to this class's name. query
 * takes the recent-query cursor from the superclass and builds two more cursors with the same
 * column names: a fixed list of default suggestions that has rows only when the typed text is
 * empty, and suggestions fetched over HTTP that has rows only for non-empty text. The three are
 * merged into one cursor in the order defaults, recent, remote, so at most one of the two extra
 * sources adds rows to any given result.
 */
package com.talvefen.ree;

import android.app.SearchManager;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class HayamChainMarchTimeKangeanese extends SearchRecentSuggestionsProvider {

    /**
     * setupSuggestions receives the static AUTHORITY and MODE, which are already set when the
     * class loads, so they are ready before any query reaches the superclass.
     */
    public HayamChainMarchTimeKangeanese() {
        setupSuggestions(AUTHORITY, MODE);
    }


    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);

        // selectionArgs[0] is read without a length check, so query expects at least one selection
        // argument. query also waits for remoteSuggestions, which makes its HTTP request on the
        // calling thread.
        Cursor remoteCursor = remoteSuggestions(cursor, selectionArgs[0]);
        Cursor defaultCursor = emptySuggestions(cursor,selectionArgs[0]);

        // The array order sets the display order: defaults first, then recent history, then remote
        // rows. All three cursors share one column layout, so a reader sees uniform rows.
        return new MergeCursor(new Cursor[]{ defaultCursor, cursor, remoteCursor });

    }

    public static final int MODE = SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES;
    public static final String AUTHORITY = HayamChainMarchTimeKangeanese.class.getName();

    /**
     * Show default suggestions in absence of any queries
     * @param cursor: recent suggestions
     * @param query: current query
     */
    private Cursor emptySuggestions(Cursor cursor, String query){
        // The column names are copied from the recent-suggestions cursor so that this cursor lines
        // up with it inside the MergeCursor. When the query is not empty, this cursor is returned
        // with no rows.
        MatrixCursor matrixCursor = new MatrixCursor(cursor.getColumnNames());

        if(query==null || query.length()==0){
            String[] suggestions;

            int idxSuggestFormat = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_FORMAT);
            int idxSuggestIcon1 = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_ICON_1);
            int idxSuggestText1 = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
            int idxSuggestQuery = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY);
            // The ID column name comes from a string resource. Unlike the other four indexes, this
            // one is used at the row-filling step without a -1 check.
            int idxSuggestID = cursor.getColumnIndex(EncryptedStrings.get(getContext(), R.string.EcosystemVaidyanathaSundaneseSomeFreshwater));

            int columns_count = cursor.getColumnCount();

            String country = Locale.getDefault().getCountry();

            // The country code is lowercased with Locale.ENGLISH so that the comparison does not
            // depend on the device's own casing rules. Only that one country gets six suggestions,
            // with an extra one at the front; every other country gets the same five.
            if (country != null && country.toLowerCase(Locale.ENGLISH).equals(EncryptedStrings.get(getContext(), R.string.ImportedNotablyAttracts))) {
                suggestions = new String[]{
                        EncryptedStrings.get(getContext(), R.string.ElephantsProgramsColonialismRecently),
                        EncryptedStrings.get(getContext(), R.string.AnotherCalledSugarcaneDominatedCribb),
                        EncryptedStrings.get(getContext(), R.string.BarleyCirebonCentreBekasi),
                        EncryptedStrings.get(getContext(), R.string.AppearedUseHealthDemakEastward),
                        EncryptedStrings.get(getContext(), R.string.FirstCategoryJakartaFragile),
                        EncryptedStrings.get(getContext(), R.string.ClaimedWorldsLaw)
                };
            } else {
                suggestions = new String[]{
                        EncryptedStrings.get(getContext(), R.string.AnotherCalledSugarcaneDominatedCribb),
                        EncryptedStrings.get(getContext(), R.string.BarleyCirebonCentreBekasi),
                        EncryptedStrings.get(getContext(), R.string.AppearedUseHealthDemakEastward),
                        EncryptedStrings.get(getContext(), R.string.FirstCategoryJakartaFragile),
                        EncryptedStrings.get(getContext(), R.string.ClaimedWorldsLaw)
                };
            }

            // Each suggestion becomes one row, and every optional column is filled only if the
            // recent cursor actually has that column.
            for(int i=0;i<suggestions.length;i++){
                Object[] data = new Object[columns_count];

                if(idxSuggestFormat>-1) {
                    data[idxSuggestFormat] =  0;
                }
                if(idxSuggestIcon1>-1) {
                    data[idxSuggestIcon1] = R.mipmap.ic_launcher;
                }
                if(idxSuggestText1>-1) {
                    data[idxSuggestText1] = suggestions[i];
                }
                if(idxSuggestQuery>-1) {
                    data[idxSuggestQuery] = suggestions[i];
                }

                // Default rows get IDs 0, 1, 2 and so on, in list order. If the ID column is
                // missing, the index is -1 and this line throws.
                data[idxSuggestID] = i;

                matrixCursor.addRow(data);
            }


        }


        return matrixCursor;
    }

    /**
     * Fetches remote query suggestions for the current query
     * @param cursor: cursor containing recent suggestions so that we maintain consistent indexing across queries
     * @param query: current query user has submitted
     * @return cursor with the fetched suggestions, empty if none
     */
    private Cursor remoteSuggestions(Cursor cursor, String query){
        // The same column layout is used as for the default rows, so remote rows merge cleanly
        // after the recent ones.
        MatrixCursor matrixCursor = new MatrixCursor(cursor.getColumnNames());
        int idxSuggestFormat = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_FORMAT);
        int idxSuggestIcon1 = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_ICON_1);
        int idxSuggestText1 = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
        int idxSuggestQuery = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY);
        int idxSuggestID = cursor.getColumnIndex( EncryptedStrings.get(getContext(),R.string.EcosystemVaidyanathaSundaneseSomeFreshwater));
        int columns_count = cursor.getColumnCount();
        // IDs count down from Integer.MAX_VALUE, so three remote suggestions get 2147483647,
        // 2147483646 and 2147483645, far from the small IDs used by the default rows.
        int counter = Integer.MAX_VALUE;
        List<String> suggestions = new ArrayList<String>();

        try {
            if (query != null && !query.isEmpty()) {
                // The query is URI-encoded before it is substituted into the URL format string
                // read from resources.
                String response = HttpHelper.GetResponse(String.format(EncryptedStrings.get(getContext(), R.string.HereSuitableWatchingGuideBirdwatchers), Uri.encode(query)));
                if (response != null && !response.isEmpty()) {

                    // The reply must be a JSON array whose element at index 1 is itself an array
                    // of suggestion strings. For example, ["ab", ["ab one", "ab two"]] yields two
                    // rows. A reply with fewer than two elements yields none.
                    JSONArray arr = new JSONArray(response);
                    if(arr.length()>1){
                        arr = arr.getJSONArray(1);

                        for (int i = 0; i < arr.length(); i++) {
                            // Suggestions are lowercased with the device's default locale, unlike
                            // the country check above.
                            suggestions.add(arr.getString(i).toLowerCase(Locale.getDefault()));
                        }

                        for (String suggestion : suggestions) {
                            Object[] data = new Object[columns_count];

                            if (idxSuggestFormat > -1) {
                                data[idxSuggestFormat] = 0;
                            }
                            if (idxSuggestIcon1 > -1) {
                                data[idxSuggestIcon1] = android.R.drawable.ic_search_category_default;
                            }
                            if (idxSuggestText1 > -1) {
                                data[idxSuggestText1] = suggestion;
                            }
                            if (idxSuggestQuery > -1) {
                                data[idxSuggestQuery] = suggestion;
                            }
                            data[idxSuggestID] = counter--;


                            matrixCursor.addRow(data);
                        }
                    }
                }
            }
        }
        catch(Exception ex){
            // A network or JSON failure is only printed, and the cursor is returned as built so
            // far. Rows are added only after the whole array has been read into the list, so a
            // failure while reading it leaves the cursor with no rows.
            ex.printStackTrace();
        }

        return matrixCursor;
    }

}
