/*
 * Holds one action index as a BaseState; copy(), clone() and duplicate() each build a new instance
 * carrying that index, and reset() sets it to 0.
 */
package com.quaretix.photoeditor.model;

public class ActionState extends BaseState<ActionState> {

    public int actionIndex;

    @Override
    public ActionState copy() {
        return (ActionState) duplicate();
    }

    @Override
    public Object clone() {
        return duplicate();
    }

    public void reset() {
        actionIndex = 0;
    }

    public ActionState duplicate() {
        ActionState ret = new ActionState();
        ret.actionIndex = actionIndex;
        return ret;
    }
}
