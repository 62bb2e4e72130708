/*
 * Supplies BaseConfig with the store name "preferences" and a non-transient flag; everything else
 * comes from BaseConfig.
 */
package com.quaretix.selfiecamera.app.component.store;

import com.quaretix.common.config.BaseConfig;

/**
 * The user's settings, kept across launches.
 */
public class PreferenceStore extends BaseConfig {

  @Override protected String getConfigName() {
    return "preferences";
  }

  @Override protected boolean isTransient() {
    return false;
  }
}
