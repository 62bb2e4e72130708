/*
 * BaseConfig store named "b" and not transient; ProviderSource.getRemoteFlags hands it out.
 */
package com.quaretix.selfiecamera.app.component.store;

import com.quaretix.common.config.BaseConfig;

public class ConfigStoreA extends BaseConfig {

  @Override protected String getConfigName() {
    return "b";
  }

  @Override protected boolean isTransient() {
    return false;
  }
}
