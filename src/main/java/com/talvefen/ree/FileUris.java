/*
 * Builds content URIs for local files through FileProvider and lets intents that carry them grant
 * read access. The authority is the application package name plus a suffix read from a decrypted
 * resource.
 */
package com.talvefen.ree;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileUris {
    public static Uri getUriForIntent(Context context, File file) {
        // Stays null when getUriForFile throws, for example for a file outside the provider's
        // configured paths, so callers must check for null.
        Uri uri = null;
        try {
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + EncryptedStrings.get(context, R.string.StartingDaendelsTelegraphIabadiu), file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    public static Uri getUriForIntent(Context context, String path) {
        Uri uri = null;
        try {
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + EncryptedStrings.get(context, R.string.StartingDaendelsTelegraphIabadiu), new File(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    public static void setPermission(Intent intent) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
