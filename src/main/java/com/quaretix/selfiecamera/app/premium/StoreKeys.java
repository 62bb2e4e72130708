/*
 * Holds the license public key string that setupBilling passes to ResourceHolder.
 */
package com.quaretix.selfiecamera.app.premium;

public class StoreKeys {

    public static String publicKey = "YOUR_PLAY_LICENSE_PUBLIC_KEY";
}
