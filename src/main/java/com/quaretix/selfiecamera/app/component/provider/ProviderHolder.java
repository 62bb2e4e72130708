/*
 * Hands out one ProviderSource per holder, created in the constructor. That source builds each
 * store class on its first request and caches it in a field, so all callers of one source share
 * the same store objects. AppComponents keeps a single holder, so callers of
 * AppComponents.getProviderSource share these stores app-wide.
 */
package com.quaretix.selfiecamera.app.component.provider;

import com.quaretix.common.store.StoreHolder.Store;
import com.quaretix.selfiecamera.app.component.store.ConfigStoreA;
import com.quaretix.selfiecamera.app.component.store.ConfigStoreB;
import com.quaretix.selfiecamera.app.component.store.PreferenceStore;
import com.quaretix.selfiecamera.app.component.store.TestPreferenceStore;

public class ProviderHolder {

  private ProviderSource source;

  public ProviderHolder() {
    this.source = new ProviderImpl();
  }

  public ProviderSource getSource() {
    return source;
  }

  /**
   * Each store is created on first request and the same object is returned afterwards, e.g. two
   * calls to getRemoteFlags yield one ConfigStoreA.
   */
  private final class ProviderImpl implements ProviderSource {

    private ConfigStoreB storeB;
    private ConfigStoreA remoteFlags;
    private PreferenceStore preferences;
    private TestPreferenceStore testPreferences;

    @Override public Store getStoreB() {
      if (storeB == null) {
        storeB = new ConfigStoreB();
      }
      return storeB;
    }

    @Override public Store getRemoteFlags() {
      if (remoteFlags == null) {
        remoteFlags = new ConfigStoreA();
      }
      return remoteFlags;
    }

    @Override public Store getPreferences() {
      if (preferences == null) {
        preferences = new PreferenceStore();
      }
      return preferences;
    }

    /**
     * Delegates instead of keeping its own field, so getPrefs and getPreferences share one
     * PreferenceStore and one first-use creation.
     */
    @Override public Store getPrefs() {
      return getPreferences();
    }

    @Override public Store getTestPreferences() {
      if (testPreferences == null) {
        testPreferences = new TestPreferenceStore();
      }
      return testPreferences;
    }
  }
}
