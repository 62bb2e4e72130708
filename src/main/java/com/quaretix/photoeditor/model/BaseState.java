/*
 * Base for state snapshots; clone() hands off to each subclass's copy().
 */
package com.quaretix.photoeditor.model;

public abstract class BaseState<T extends BaseState> {

    public abstract T copy();

    @Override
    public Object clone() {
        return copy();
    }
}
