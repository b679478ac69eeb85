/*
 * Entry activity that reads an optional id extra from its starting intent and refuses to continue
 * when the lowercased system locale contains either of two configured fragments. Otherwise it
 * hands the id on to SpiceReferenceseditRose and closes itself.
 */
package com.talvefen.ree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Locale;

public class BasePnerbitArchivedIncomes extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays at the getEmpty value when the extra is absent, so the next activity still
        // receives the key.
        String videoId = EncryptedStrings.getEmpty();
        Intent intent;
        try {
            if (getIntent()!= null && getIntent().hasExtra(EncryptedStrings.get(this, R.string.DanPrelimChinaHighestelevation))) {
                videoId = getIntent().getStringExtra(EncryptedStrings.get(this, R.string.DanPrelimChinaHighestelevation));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Locale systemLocale = getResources().getConfiguration().locale;
        // Locale.ENGLISH keeps lowercasing independent of the device language; for example en_US
        // becomes en_us before the substring checks.
        String strLanguage = systemLocale.toString().toLowerCase(Locale.ENGLISH);
        boolean localeMatched = false;

        if (strLanguage.contains(EncryptedStrings.get(this, R.string.BritishBataviaMedangIslamAsian)) ||
                strLanguage.contains(EncryptedStrings.get(this, R.string.VarietiesDecemberLinkseditLeopard))) {
            localeMatched = true;
        }

        // Abort start-up for the matched locales
        if (localeMatched)
            throw new AllowedException();

        intent = new Intent(this, SpiceReferenceseditRose.class);
        intent.putExtra(EncryptedStrings.get(this, R.string.DanPrelimChinaHighestelevation), videoId);
        // Brings an already running instance of the target activity to the front instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        // Removes this activity so back navigation skips it.
        finish();
    }
}
