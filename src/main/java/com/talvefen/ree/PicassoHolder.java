package com.talvefen.ree;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * One Picasso instance for the whole app, built on first use from the application context.
 */
public class PicassoHolder {
    private static Picasso instance;

    public static synchronized Picasso getPicassoInstance(Context context) {
        if (instance == null) {
            // The application context keeps the shared instance from holding an activity alive.
            instance = new Picasso.Builder(context.getApplicationContext()).build();
        }
        return instance;
    }
}
