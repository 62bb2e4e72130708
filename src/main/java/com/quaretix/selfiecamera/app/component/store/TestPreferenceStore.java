/*
 * Same shape as PreferenceStore, with the store name "test_preferences" in place of "preferences";
 * the rest comes from BaseConfig.
 */
package com.quaretix.selfiecamera.app.component.store;

import com.quaretix.common.config.BaseConfig;

/**
 * Switches for testing the app, kept across launches.
 */
public class TestPreferenceStore extends BaseConfig {

  @Override protected String getConfigName() {
    return "test_preferences";
  }

  @Override protected boolean isTransient() {
    return false;
  }
}
