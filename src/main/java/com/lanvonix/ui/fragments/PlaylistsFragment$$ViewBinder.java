/*
 * Copies three views from a layout into the fields of a PlaylistsFragment, and clears those fields
 * again on unbind. Each view is looked up by id and then cast to its field's type.
 */
package com.lanvonix.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.lanvonix.R;
import com.google.android.material.tabs.TabLayout;

public class PlaylistsFragment$$ViewBinder<T extends PlaylistsFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // One variable is reused for all three lookups. The field description passed with each id
        // names the field in the error if the view is missing or of the wrong type.
        View view;
        view = (View) finder.findRequiredView(source, R.id.llTopContainer, "field 'llTopContainer'");
        target.llTopContainer = (LinearLayout) finder.castView(view, R.id.llTopContainer, "field 'llTopContainer'");
        view = (View) finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
        target.tabLayout = (TabLayout) finder.castView(view, R.id.tabs, "field 'tabLayout'");
        view = (View) finder.findRequiredView(source, R.id.tabsPager, "field 'tabsPager'");
        target.tabsPager = (ViewPager) finder.castView(view, R.id.tabsPager, "field 'tabsPager'");
    }

    @Override
    public void unbind(T target) {
        // Nulls the same three fields that bind sets, so the target keeps no view references after
        // unbinding.
        target.llTopContainer = null;
        target.tabLayout = null;
        target.tabsPager = null;
    }
}
