package com.quaretix.selfiecamera.app.component.store;

import com.quaretix.common.store.BaseStore;

public class ConfigStoreB extends BaseStore {

  /**
   * Keys are crossed with the class names: this store uses "a", ConfigStoreA uses "b".
   */
  @Override protected String getStoreKey() {
    return "a";
  }

  @Override protected boolean isTransient() {
    return false;
  }
}
