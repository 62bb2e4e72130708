/*
 * Fetches Firebase Remote Config and copies its flags into local stores. fetchRemoteConfig sets up
 * the static client and starts a fetch. When the fetch succeeds, the values are activated and
 * applyRemoteFlags writes five ad-placement flags into the remote-flag store under local key
 * names, and four gift flags into ShowAdConfig. A failed fetch changes nothing, so readers keep
 * whatever was stored before.
 */
package com.quaretix.selfiecamera.app.util;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.quaretix.common.store.StoreHolder.Store;
import com.quaretix.photoeditor.ads.ConfigHolder;
import com.quaretix.photoeditor.ads.ShowAdConfig;
import com.quaretix.selfiecamera.app.component.AppComponents;
import com.quaretix.selfiecamera.app.component.provider.ProviderSource;

public class RemoteConfig {

  /**
   * Set by fetchRemoteConfig before the fetch starts; applyRemoteFlags reads it and so runs only
   * after a fetch.
   */
  private static FirebaseRemoteConfig remoteConfig;

  public static void fetchRemoteConfig(Activity activity) {
    remoteConfig = FirebaseRemoteConfig.getInstance();
    final FirebaseRemoteConfigSettings remoteConfigSettings =
        new FirebaseRemoteConfigSettings.Builder()
            .setDeveloperModeEnabled(false)
            .build();
    remoteConfig.setConfigSettings(remoteConfigSettings);

    // Seconds a fetched result stays valid; within an hour of the last fetch the client serves
    // cached values without a server call.
    long cacheExpiration = 3600;

    if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
      cacheExpiration = 0;
    }

    // A listener bound to the activity is dropped when that activity stops, so a fetch that
    // finishes after that point never applies its flags.
    remoteConfig.fetch(cacheExpiration)
        .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Activation must come first; otherwise getBoolean would still return the
                    // previously active values.
                    remoteConfig.activateFetched();
                    applyRemoteFlags();
                }
            }
        });

  }

  private static void applyRemoteFlags(){

    // Keys absent on the server read as false.
    final boolean remoteSplashInterstitialShow = remoteConfig.getBoolean("splash_show_interstitial_ad");

    final boolean remoteMainBannerNewUserShow = remoteConfig.getBoolean("main_show_newuser_banner_ad");
    final boolean remoteMainBanner24NewUserShow = remoteConfig.getBoolean("main_show_newuser_24_banner_ad");

    final boolean remoteMainBottomGiftNewUserShow = remoteConfig.getBoolean("main_show_newuser_bottom_gift_ad");
    final boolean remoteMainBottomGift24NewUserShow = remoteConfig.getBoolean("main_show_newuser_24_bottom_gift_ad");

    final boolean remoteShowGiftGallery = remoteConfig.getBoolean("show_gift_gallery");
    final boolean remoteShowGiftGalleryAlbum = remoteConfig.getBoolean("show_gift_galleryalbum");
    final boolean remoteShowGiftMainEditor = remoteConfig.getBoolean("show_gift_maineditor");
    final boolean remoteShowGiftSavedDone = remoteConfig.getBoolean("show_gift_savedone");

    ProviderSource provider = AppComponents.getProviderSource();
    final Store remoteFlags = provider.getRemoteFlags();
    // Local keys differ from the server's. For example, splash_show_interstitial_ad is stored as
    // show_splash_interstitial_ad, the key that AdLoader.shouldShowSplashAd reads.
    remoteFlags.edit()
        .putBoolean("show_splash_interstitial_ad", remoteSplashInterstitialShow)
        .putBoolean("show_main_banner_newuser_ad", remoteMainBannerNewUserShow)
        .putBoolean("show_main_banner_newuser_24_ad", remoteMainBanner24NewUserShow)
        .putBoolean("show_main_bottom_gift_newuser_ad", remoteMainBottomGiftNewUserShow)
        .putBoolean("show_main_bottom_gift_newuser_24_ad", remoteMainBottomGift24NewUserShow)
        .apply();

    // The gift flags go to the separate ShowAdConfig rather than the remote flag store.
    ConfigHolder.getInstance().getShowAdConfig()
        .edit().putBoolean(ShowAdConfig.galleryShowKey, remoteShowGiftGallery)
        .putBoolean(ShowAdConfig.galleryAlbumShowKey, remoteShowGiftGalleryAlbum)
        .putBoolean(ShowAdConfig.editorShowKey, remoteShowGiftMainEditor)
        .putBoolean(ShowAdConfig.savedOnWShowKey, remoteShowGiftSavedDone)
        .apply();
  }
}
