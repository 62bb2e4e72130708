/*
 * BaseConfig store named "a" and not transient; ProviderSource.getStoreB hands it out.
 */
package com.quaretix.selfiecamera.app.component.store;

import com.quaretix.common.config.BaseConfig;

public class ConfigStoreB extends BaseConfig {

  @Override protected String getConfigName() {
    return "a";
  }

  @Override protected boolean isTransient() {
    return false;
  }
}
