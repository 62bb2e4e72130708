/*
 * Keeps a separate last-in, first-out stack of fragments for each integer index. The stack for an
 * index is created the first time that index is pushed.
 */
package com.quaretix.photoeditor.gallery.host;

import android.support.v4.app.Fragment;
import android.util.SparseArray;

import java.util.Stack;

public class FragmentCache {
    private final SparseArray<Stack<Fragment>> stacks
            = new SparseArray<Stack<Fragment>>();

    public void pushFragment(int index, Fragment fragment) {
        Stack<Fragment> stack = stacks.get(index);
        if (stack == null) {
            stack = new Stack<Fragment>();
            stacks.put(index, stack);
        }
        stack.push(fragment);
    }

    /**
     * An index that was never pushed, or whose stack is empty, gives null rather than throwing.
     */
    public Fragment popFragment(int index) {
        Stack<Fragment> stack = stacks.get(index);
        if (stack != null) {
            if (stack.isEmpty()) {
                return null;
            }
            return stack.pop();
        } else {
            return null;
        }
    }

}
