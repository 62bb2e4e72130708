/*
 * Lazily creates one process-wide instance with double-checked locking. That instance builds a
 * component, a handle and a provider holder once, and getProviderSource reaches the provider's
 * stores through it.
 */
package com.quaretix.selfiecamera.app.component;

import com.quaretix.selfiecamera.app.component.module.ComponentHolder;
import com.quaretix.selfiecamera.app.component.provider.ProviderHolder;
import com.quaretix.selfiecamera.app.component.provider.ProviderSource;
import com.quaretix.selfiecamera.app.component.handle.HandleHolder;

public class AppComponents {

  /**
   * volatile makes the fully built instance visible to threads that pass the unlocked null check.
   */
  private static volatile AppComponents instance;


  public static AppComponents getInstance() {
    if (instance == null) {
      synchronized (AppComponents.class) {
        if (instance == null) {
          instance = new AppComponents();
        }
      }
    }
    return instance;
  }

  public static ProviderSource getProviderSource() {
    return getInstance().providerHolder.getSource();
  }

  private ComponentHolder componentHolder = new ComponentHolder();
  private HandleHolder handleHolder = new HandleHolder();
  private ProviderHolder providerHolder = new ProviderHolder();

}
