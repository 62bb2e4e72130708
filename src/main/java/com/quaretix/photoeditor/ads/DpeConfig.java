/*
 * Declares a persistent BaseConfig named "dpe" (isTransient returns false) and exposes three key
 * strings for reading its entries.
 */
package com.quaretix.photoeditor.ads;

import com.quaretix.common.config.BaseConfig;

public class DpeConfig extends BaseConfig {

    public static String keyOne = "a";
    public static String keyTwo = "b";
    public static String keyThree = "c";

    @Override
    protected String getConfigName() {
        return "dpe";
    }

    @Override
    protected boolean isTransient() {
        return false;
    }
}
