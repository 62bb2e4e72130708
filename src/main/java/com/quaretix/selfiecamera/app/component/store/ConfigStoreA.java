package com.quaretix.selfiecamera.app.component.store;

import com.quaretix.common.store.BaseStore;

public class ConfigStoreA extends BaseStore {

  /**
   * Keys are crossed with the class names: this store uses "b", ConfigStoreB uses "a".
   */
  @Override protected String getStoreKey() {
    return "b";
  }

  @Override protected boolean isTransient() {
    return false;
  }
}
