/*
 * Marker interface with no methods; HandleHolder.HandleImpl implements it.
 */
package com.quaretix.selfiecamera.app.component.handle;

public interface Handle {
}
