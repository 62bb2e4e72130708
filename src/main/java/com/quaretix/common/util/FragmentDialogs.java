/*
 * Thin wrappers over a FragmentManager. Every activity overload fetches the support manager and
 * defers to the manager overload, so the two behave alike. Changes use commit(), which throws
 * IllegalStateException once the activity has saved its state, so add and remove only while the
 * activity is active.
 */
package com.quaretix.common.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Adds, finds and removes fragments by tag. Transactions use commit(), so a change shows in
 * lookups once the manager has executed it, and the calls are safe from inside onCreateView.
 */
public class FragmentDialogs {

    public static void addFragment(FragmentActivity activity, int containerId, Fragment fragment, String tag) {
        addFragment(activity.getSupportFragmentManager(), containerId, fragment, tag);
    }

    public static void addFragment(FragmentManager manager, int containerId, Fragment fragment, String tag) {
        // The tag given here is what the find, has, remove and isShown calls look the fragment up
        // by. Adding twice with one tag leaves two fragments, and lookups reach only one of them.
        manager.beginTransaction().add(containerId, fragment, tag).commit();
    }

    /**
     * True when a fragment with the tag was found and its removal committed.
     */
    public static boolean removeFragment(FragmentActivity activity, String tag) {
        return removeFragment(activity.getSupportFragmentManager(), tag);
    }

    public static boolean removeFragment(FragmentManager manager, String tag) {
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            return false;
        }
        manager.beginTransaction().remove(fragment).commit();
        return true;
    }

    public static Fragment findFragment(FragmentActivity activity, String tag) {
        return findFragment(activity.getSupportFragmentManager(), tag);
    }

    public static Fragment findFragment(FragmentManager manager, String tag) {
        return manager.findFragmentByTag(tag);
    }

    public static boolean hasFragment(FragmentActivity activity, String tag) {
        return findFragment(activity, tag) != null;
    }

    /**
     * True when the fragment is added and not hidden.
     */
    public static boolean isShown(FragmentActivity activity, String tag) {
        Fragment fragment = findFragment(activity, tag);
        // isAdded turns false once a removal executes. isHidden covers fragments hidden by a hide
        // transaction, which stay added.
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }
}
