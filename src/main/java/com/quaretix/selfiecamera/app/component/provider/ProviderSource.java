package com.quaretix.selfiecamera.app.component.provider;

import com.quaretix.common.store.StoreHolder.Store;

/**
 * The remote flags are written by RemoteConfig and read by AdLoader.
 */
public interface ProviderSource {

  Store getStoreB();

  Store getRemoteFlags();

  /**
   * The user's settings (preview level "l", watermark "k", rate prompt shown "f", ...); getPrefs
   * is the same store.
   */
  Store getPreferences();

  Store getPrefs();

  /**
   * Switches for testing the app ("is_app_test").
   */
  Store getTestPreferences();
}
