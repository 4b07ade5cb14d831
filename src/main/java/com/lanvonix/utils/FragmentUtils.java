package com.lanvonix.utils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public final class FragmentUtils {

    private FragmentUtils() {
    }

    /**
     * Returns the nearest parent fragment implementing the interface, else the host activity if it
     * implements it, else null.
     */
    public static <T> T castToCallbackInterface(Fragment fragment, Class<T> callbackInterface) {
        for (Fragment parent = fragment.getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (callbackInterface.isInstance(parent)) {
                return callbackInterface.cast(parent);
            }
        }
        if (callbackInterface.isInstance(fragment.getActivity())) {
            return callbackInterface.cast(fragment.getActivity());
        }
        return null;
    }

    /**
     * Dismisses the dialog if it is showing; state loss is allowed, so this is safe after
     * onSaveInstanceState.
     */
    public static void dismissDialogFragment(DialogFragment dialogFragment) {
        if (dialogFragment != null && dialogFragment.isAdded()) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Removes at once every fragment of the type that the manager holds, e.g. tab pages restored
     * with a screen before its tabs are built again.
     */
    public static void removeFragments(FragmentManager fragmentManager, Class<? extends Fragment> type) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (type.isInstance(fragment)) {
                transaction.remove(fragment);
            }
        }
        transaction.commitNowAllowingStateLoss();
    }
}
