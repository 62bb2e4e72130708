/*
 * Declares Store, the read and edit interface that BaseConfig implements over SharedPreferences.
 * Writes go through the returned Editor, which the caller must apply or commit.
 */
package com.quaretix.common.store;

import android.content.SharedPreferences;

/**
 * Holds the key-value store type the app's stores and configs are handed out as.
 */
public class StoreHolder {

    public interface Store {
        boolean getBoolean(String key, boolean defValue);

        int getInt(String key, int defValue);

        float getFloat(String key, float defValue);

        SharedPreferences.Editor edit();
    }
}
