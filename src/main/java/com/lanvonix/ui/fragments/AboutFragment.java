/*
 * Shows a fixed web page inside the navigation drawer's content area and sets the toolbar title
 * for it. onAttach finds the host callbacks, and onActivityCreated then uses them to push a styled
 * title. formatToolbarTitle applies one font and one colour span over the whole title. The colour
 * depends on whether the host activity is AboutActivity or a subclass of it.
 */
package com.lanvonix.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lanvonix.R;
import com.lanvonix.interfaces.ToolbarTitleFormatter;
import com.lanvonix.navigationdrawer.NavigationViewItemCallbacks;
import com.lanvonix.navigationdrawer.NavigationViewItemContent;
import com.lanvonix.ui.AboutActivity;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.FontUtils;
import com.lanvonix.utils.FragmentUtils;
import com.lanvonix.utils.ImplementedMapEntry;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

public final class AboutFragment extends AbstractCustomWebViewFragment implements NavigationViewItemContent, ToolbarTitleFormatter {

    /**
     * A name-based UUID made from the class name, so the tag has the same value on every run and
     * can be used to find this fragment again.
     */
    public static final String FRAGMENT_TAG = UUID.nameUUIDFromBytes(AboutFragment.class.getName().getBytes()).toString();
    private NavigationViewItemCallbacks callbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Looks up the host's NavigationViewItemCallbacks. The result can be null, which is why
        // onActivityCreated checks it before use.
        callbacks = FragmentUtils.castToCallbackInterface(this, NavigationViewItemCallbacks.class);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (callbacks != null) {
            // This runs after the activity exists because getFormattedToolbarTitleColor calls
            // getActivity(); before attachment that call would give null.
            callbacks.requestChangeToolbarTitle(true, formatToolbarTitle(getTitle()));
        }
    }

    @Override
    public Map<String, String> getAdditionalHttpHeaders() {
        // No extra HTTP headers are given for this page.
        return null;
    }

    @Override
    public String getUrl() {
        // The fixed address loaded by the web view base class.
        return "https://asculta.lanvonix.com/about";
    }

    @Override
    public String getGAScreenName() {
        return "Despre noi";
    }

    protected String getTitle() {
        return getString(R.string.title_about);
    }

    @Override
    public SpannableString formatToolbarTitle(String title) {
        // Runs the title through CommonUtils.checkString with an empty fallback before its length
        // is used for the spans below.
        title = CommonUtils.checkString(title, "");

        try {
            ArrayList<Map.Entry<Integer[], String>> boundariesAndFonts = new ArrayList<>();
            // Each span covers the whole title, from 0 to its length. For "Despre", that is the
            // range [0, 6].
            Integer[] fontBoundaries = new Integer[]{0, title.length()};

            boundariesAndFonts.add(new ImplementedMapEntry<Integer[], String>(fontBoundaries, "Roboto/Roboto-Regular.ttf"));

            ArrayList<Map.Entry<Integer[], Integer>> boundariesAndForegroundColors = new ArrayList<>();
            Integer[] foregroundColorsBoundaries = new Integer[]{0, title.length()};

            boundariesAndForegroundColors.add(new ImplementedMapEntry<Integer[], Integer>(foregroundColorsBoundaries, getFormattedToolbarTitleColor()));

            // Any exception in building the spans is logged and null is returned, so callers may
            // get null here and not an exception.
            return FontUtils.styleStringWithFontsAndForegroundColors(getActivity(), title, boundariesAndFonts, boundariesAndForegroundColors);
        } catch (Exception ex) {
            Timber.e(ex, null);
            return null;
        }
    }

    @Override
    public int getFormattedToolbarTitleColor() {
        // Hosts other than AboutActivity get white text. AboutActivity itself, or a subclass of
        // it, gets the gray1A colour.
        if (!AboutActivity.class.isAssignableFrom(getActivity().getClass())) {
            return ContextCompat.getColor(getActivity(), android.R.color.white);
        } else {
            return ContextCompat.getColor(getActivity(), R.color.gray1A);
        }
    }

}
