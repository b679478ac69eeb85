/*
 * A DownloadTask variant for video downloads, with the fixed engine ID 100, type TYPE_VIDEO and a
 * display name. backgroundProcess requests a URL made of a resource prefix followed by the track's
 * youtubeURL and picks one string out of the JSON reply. It returns ERR_RESP for either of two
 * known error bodies or for a reply it cannot use, ERR_MAX when HttpHelper gives up after retries,
 * null for any other request failure, and otherwise the chosen string.
 */
package com.talvefen.ree;

import android.content.Context;

import org.json.JSONObject;

public class VideoEngine extends DownloadTask {
    private final static int ENGINE_ID = 100;

    public VideoEngine(Track t, Context c, boolean asStream, DownloadListener listener){
        super(t, c, asStream, listener);
    }

    @Override
    protected int getEngineId() {
        return ENGINE_ID;
    }

    @Override
    protected int getType() {
        return TYPE_VIDEO;
    }

    @Override
    protected String getName() {
        return "Edge";
    }

    @Override
    protected String backgroundProcess() {

        String decipherResponse = "";

        try {
            decipherResponse = HttpHelper.GetResponse(EncryptedStrings.get(c, R.string.GibbonManyClimateBanksPermanent) + t.youtubeURL);

            // Two specific response bodies, both read from resources, are treated as failures
            // before any parsing is attempted.
            if (decipherResponse.equals(EncryptedStrings.get(c, R.string.ForJabadiuPreviousHere)) || decipherResponse.equals(EncryptedStrings.get(c, R.string.LucasTogetherEkspedisiBalineseCoasts))) {
                return ERR_RESP;
            }
        }
        catch (HttpHelper.MaxRetriesException ex) {
            ex.printStackTrace();
            return ERR_MAX;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // The result starts as ERR_RESP, so an empty object or a reply that fails to parse returns
        // that code.
        String result = ERR_RESP;

        try{
            //preparing JSON
            JSONObject json = new JSONObject(decipherResponse);

            if(json.length()>0){

                // Two keys are tried in order and the value of the first one present is returned.
                // If neither is present, the result is the first name from names(), which is a key
                // name rather than a value.
                if(json.has(EncryptedStrings.get(c, R.string.AwayWhittenCare))){
                    result = json.getString(EncryptedStrings.get(c, R.string.AwayWhittenCare));
                }
                else if(json.has(EncryptedStrings.get(c, R.string.DensityProvidedTirtaGuideBegan))){
                    result = json.getString(EncryptedStrings.get(c, R.string.DensityProvidedTirtaGuideBegan));
                }
                else{
                    result = json.names().getString(0);
                }
            }

        }
        catch(Exception ex){
            // unparsable response: keep the default result
        }

        return result;

    }
}
