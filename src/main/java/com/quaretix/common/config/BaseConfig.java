/*
 * Gives each subclass a Store over its own private SharedPreferences file, which is opened lazily
 * by the first read or edit. Every accessor goes through getPreferences. That method opens the
 * file named by getConfigName once per instance and, for a transient config, clears it at that
 * moment, so reads through the instance never see values from an earlier process.
 */
package com.quaretix.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaretix.common.app.AppContext;
import com.quaretix.common.store.StoreHolder;

/**
 * A key-value store kept in the private preferences file named by getConfigName(). A transient
 * config starts empty in every process: its file is cleared when the config is first used.
 */
public abstract class BaseConfig implements StoreHolder.Store {
    private SharedPreferences preferences;

    protected abstract String getConfigName();

    protected boolean isTransient() {
        return false;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    @Override
    public int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return getPreferences().getFloat(key, defValue);
    }

    @Override
    public SharedPreferences.Editor edit() {
        return getPreferences().edit();
    }

    /**
     * Synchronized so that two threads arriving first cannot both open and clear the file. apply()
     * updates the in-memory values at once, so the reads that follow already see the cleared
     * state.
     */
    private synchronized SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = AppContext.getContext().getSharedPreferences(getConfigName(), Context.MODE_PRIVATE);
            if (isTransient()) {
                preferences.edit().clear().apply();
            }
        }
        return preferences;
    }
}
