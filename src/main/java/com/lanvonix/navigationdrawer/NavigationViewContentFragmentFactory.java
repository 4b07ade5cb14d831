/*
 * Creates the fragment or dialog fragment for a navigation menu item by reflection from the item's
 * content class. It returns null when that class is not of the requested kind. Both paths first
 * run the class through NavigationViewUtils' type checks, then call Fragment.instantiate, which
 * builds the class by its name and attaches the given arguments.
 */
package com.lanvonix.navigationdrawer;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.lanvonix.base.BaseDialogFragment;
import com.lanvonix.base.BaseFragment;

public final class NavigationViewContentFragmentFactory {

    private NavigationViewContentFragmentFactory() {
        // empty constructor
    }

    /**
     * Passes null arguments to the three-argument form.
     */
    public static Fragment instantiateFragment(Context context, AbstractNavigationMenuItem item) {
        return instantiateFragment(context, item, null);
    }

    /**
     * Returns null when the content class is null or is not BaseFragment or a subclass of it; args
     * may be null.
     */
    public static Fragment instantiateFragment(Context context, AbstractNavigationMenuItem item, Bundle args) {
        @SuppressWarnings ("unchecked")
        Class<? extends BaseFragment> fragmentClass = NavigationViewUtils.castToBaseFragmentClass(item.getContentClass());
        if (fragmentClass == null) return null;
        else return Fragment.instantiate(context, fragmentClass.getName(), args);
    }

    public static DialogFragment instantiateDialogFragment(Context context, AbstractNavigationMenuItem item) {
        return instantiateDialogFragment(context, item, null);
    }

    /**
     * Works like instantiateFragment but checks the content class against BaseDialogFragment
     * instead.
     */
    public static DialogFragment instantiateDialogFragment(Context context, AbstractNavigationMenuItem item, Bundle args) {
        @SuppressWarnings ("unchecked")
        Class<? extends BaseDialogFragment> fragmentClass = NavigationViewUtils.castToBaseDialogFragmentClass(item.getContentClass());
        if (fragmentClass == null) return null;
        else {
            // instantiate is declared to return Fragment, so the instanceof check guards the
            // downcast; a result that is not a DialogFragment is returned as null.
            Fragment f = DialogFragment.instantiate(context, fragmentClass.getName(), args);
            if (f == null || !(f instanceof DialogFragment)) return null;
            else return (DialogFragment) f;
        }
    }
}
