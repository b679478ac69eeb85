/*
 * Turns string resources into plain text. Each resource is decrypted with a lazily created
 * AesCrypt, then HTML and Java escapes are undone, and the result is cached per resource id. If
 * decryption throws, the raw resource text is returned instead.
 */
package com.talvefen.ree;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringEscapeUtils;

public class EncryptedStrings {
    private static AesCrypt cryptInstance = null;
    private static ConcurrentHashMap<Integer, String> cache = new ConcurrentHashMap<>();
    /**
     * Set once any decryption has worked. After that, raw fallbacks are no longer cached, so a
     * failing id is retried on each later call.
     */
    private static boolean decryptionSucceeded = false;
    private static boolean useRawStrings = false;

    private static void init(Context context) {
        if(cryptInstance == null) {
            cryptInstance = new AesCrypt();
            useRawStrings = false;
        }
    }

    public static String getEmpty() {
        return "";
    }

    /**
     * The method is synchronized on the class, so the lazy init and each check-then-store on the
     * cache run for one caller at a time.
     */
    public synchronized static String get(Context context, int resId) {
        init(context);
        if(useRawStrings) {
            return context.getString(resId);
        }
        try {
            if(cache.containsKey(resId)) {
                return cache.get(resId);
            }
            String str = new String(cryptInstance.decrypt(context.getString(resId)));
            str = StringEscapeUtils.unescapeHtml4(str);
            str = StringEscapeUtils.unescapeJava(str);
            cache.putIfAbsent(resId, str);
            decryptionSucceeded = true;
            return str;
        } catch(Exception e) {
            // Fall back to the raw resource; it is only cached while no decryption has worked yet
            if(cache.containsKey(resId)) {
                return cache.get(resId);
            }
            String str = context.getString(resId);
            if(decryptionSucceeded == false) {
                cache.putIfAbsent(resId, str);
            }
            return str;
        }
    }

    public static String isOffstore() {
        return String.valueOf(0);
    }
}
