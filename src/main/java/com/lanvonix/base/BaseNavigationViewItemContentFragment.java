/*
 * Base for fragments shown as navigation drawer content. On attach it obtains the
 * NavigationViewItemCallbacks through FragmentUtils and asks them to change the toolbar title,
 * then repeats that request in onActivityCreated. The title comes from the subclass's getTitle and
 * goes through formatToolbarTitle. That method spans the whole text with a Roboto Regular font and
 * the color from getFormattedToolbarTitleColor.
 */
package com.lanvonix.base;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lanvonix.interfaces.ToolbarTitleFormatter;
import com.lanvonix.navigationdrawer.NavigationViewItemCallbacks;
import com.lanvonix.navigationdrawer.NavigationViewItemContent;
import com.lanvonix.ui.fragments.HomeFragment;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.FontUtils;
import com.lanvonix.utils.FragmentUtils;
import com.lanvonix.utils.ImplementedMapEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public abstract class BaseNavigationViewItemContentFragment extends BaseFragment
        implements NavigationViewItemContent, ToolbarTitleFormatter {

    /**
     * Null until onAttach assigns it; requestChangeToolbarTitle sends nothing while it is null.
     */
    private NavigationViewItemCallbacks navigationViewItemCallbacks;

//--------------------------------------------------------------------------------------------------
//  LifeCycleMethods
//--------------------------------------------------------------------------------------------------

    public BaseNavigationViewItemContentFragment() {
    }

    @Override
    public void onAttach(Context context) {
        // The cast must come before the title request; otherwise the request finds no callbacks
        // and sends nothing.
        super.onAttach(context);

        //cast to interface
        navigationViewItemCallbacks = FragmentUtils.castToCallbackInterface(this, NavigationViewItemCallbacks.class);

        //acquire change to title request
        requestChangeToolbarTitle();
    }

    /**
     * Raw toolbar title supplied by each subclass and formatted before it is sent to the
     * callbacks.
     */
    protected abstract String getTitle();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //acquire change to title request
        requestChangeToolbarTitle();
    }

//--------------------------------------------------------------------------------------------------
//  Getters/Setters
//--------------------------------------------------------------------------------------------------

    public NavigationViewItemCallbacks getNavigationViewItemCallbacks() {
        return navigationViewItemCallbacks;
    }

//--------------------------------------------------------------------------------------------------
//  Requests/Responses handlers
//--------------------------------------------------------------------------------------------------

    private void requestChangeToolbarTitle() {
        NavigationViewItemCallbacks callbacks = getNavigationViewItemCallbacks();
        if (callbacks != null) {
            // The first argument is false only when this fragment is a HomeFragment, and true for
            // every other subclass.
            callbacks.requestChangeToolbarTitle(!(this instanceof HomeFragment), formatToolbarTitle(getTitle()));
        }
    }

//--------------------------------------------------------------------------------------------------
//  Implementation methods
//--------------------------------------------------------------------------------------------------

    @Override
    public SpannableString formatToolbarTitle(String text) {
        text = CommonUtils.checkString(text, "");

        try {
            //custom styles
            List<Map.Entry<Integer[], String>> boundariesAndFontForSubtitle = new ArrayList<>();
            // Both spans cover the whole string; a title of 8 characters gives boundaries {0, 8}
            // for the font and for the color.
            Integer[] boundaries = new Integer[]{0, text.length()};
            boundariesAndFontForSubtitle.add(new ImplementedMapEntry(boundaries,
                    "Roboto/Roboto-Regular.ttf"));

            List<Map.Entry<Integer[], Integer>> boundariesAndForegroundColorForSubtitle = new ArrayList<>();
            Integer[] foregroundColorBoundaries = new Integer[]{0, text.length()};
            boundariesAndForegroundColorForSubtitle.add(new ImplementedMapEntry(foregroundColorBoundaries,
                    getFormattedToolbarTitleColor()));

            // Styling uses the current activity. Any exception while building the spans is logged
            // and null is returned, so the callbacks can receive a null title.
            return FontUtils.styleStringWithFontsAndForegroundColors(getActivity(),
                    text, boundariesAndFontForSubtitle, boundariesAndForegroundColorForSubtitle);
        } catch (Exception e) {
            Timber.e(e, null);
            return null;
        }
    }

    @Override
    public int getFormattedToolbarTitleColor() {
        // White by default; a subclass can override this to recolor the whole title span.
        return ContextCompat.getColor(getActivity(), android.R.color.white);
    }
}
