package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Google Play services Instance ID: the instance id is a random UUID made on
 * first use and kept in the app's preferences, and a token is made from it locally, for the
 * sender and scope asked for, with no server involved.
 */
public class InstanceID {

    private static InstanceID instance;

    private final String id;

    private InstanceID(String id) {
        this.id = id;
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            SharedPreferences prefs = context.getSharedPreferences("iid", Context.MODE_PRIVATE);
            String id = prefs.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("id", id).apply();
            }
            instance = new InstanceID(id);
        }
        return instance;
    }

    public String getToken(String authorizedEntity, String scope) {
        return id + ":" + authorizedEntity + ":" + scope;
    }
}
