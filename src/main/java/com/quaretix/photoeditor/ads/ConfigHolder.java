/*
 * Keeps one process-wide holder, created lazily under a class lock. The holder builds a single
 * DpeConfig and a single ShowAdConfig in its constructor, and the getters return those same
 * objects on every call.
 */
package com.quaretix.photoeditor.ads;

public class ConfigHolder {

    private static ConfigHolder instance;
    private DpeConfig dpeConfig;
    private ShowAdConfig showAdConfig;

    public ConfigHolder() {
        dpeConfig = new DpeConfig();
        showAdConfig = new ShowAdConfig();
    }

    public static ConfigHolder getInstance() {
        if (instance == null) {
            synchronized (ConfigHolder.class) {
                if (instance == null) {
                    instance = new ConfigHolder();
                }
            }
        }
        return instance;
    }

    public DpeConfig getDpeConfig() {
        return dpeConfig;
    }

    public ShowAdConfig getShowAdConfig() {
        return showAdConfig;
    }
}
