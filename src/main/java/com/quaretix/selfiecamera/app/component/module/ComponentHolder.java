/*
 * Creates one private ComponentImpl on construction and keeps it in a package-visible field.
 */
package com.quaretix.selfiecamera.app.component.module;

public class ComponentHolder {

  Component component;

  public ComponentHolder(){
    component = new ComponentImpl();
  }

  private final class ComponentImpl implements Component{

  }
}
