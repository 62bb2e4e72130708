/*
 * Marker interface with no methods; ComponentHolder's private ComponentImpl implements it.
 */
package com.quaretix.selfiecamera.app.component.module;

public interface Component {
}
