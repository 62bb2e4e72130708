/*
 * Creates one HandleImpl on construction and keeps it privately, with no accessor.
 */
package com.quaretix.selfiecamera.app.component.handle;

public class HandleHolder {

  private Handle handle;

  public HandleHolder() {
    this.handle = new HandleImpl();
  }

  public final class HandleImpl implements Handle {
  }
}
