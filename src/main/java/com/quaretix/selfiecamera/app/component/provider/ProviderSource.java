package com.quaretix.selfiecamera.app.component.provider;

import com.quaretix.common.store.StoreHolder.Store;

/**
 * Store A is written by RemoteConfig and read by AdLoader.
 */
public interface ProviderSource {

  Store getStoreB();

  Store getStoreA();
}
