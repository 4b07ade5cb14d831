/*
 * Fills the four view fields of a PurchasedMusicFragment from a layout source and clears them
 * again. bind looks up each view by id through the finder and casts it to the field's type, and
 * unbind sets the same fields to null so the fragment drops its view references.
 */
package com.lanvonix.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.lanvonix.R;
import com.google.android.material.tabs.TabLayout;

public class PurchasedMusicFragment$$ViewBinder<T extends PurchasedMusicFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted field name is passed with each lookup and cast so that a missing id or a
        // wrong view type can be reported against that field.
        view = (View) finder.findRequiredView(source, R.id.llTopContainer, "field 'llTopContainer'");
        target.llTopContainer = (LinearLayout) finder.castView(view, R.id.llTopContainer, "field 'llTopContainer'");
        view = (View) finder.findRequiredView(source, R.id.llContent, "field 'llContent'");
        target.llContent = (LinearLayout) finder.castView(view, R.id.llContent, "field 'llContent'");
        view = (View) finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
        target.tabLayout = (TabLayout) finder.castView(view, R.id.tabs, "field 'tabLayout'");
        view = (View) finder.findRequiredView(source, R.id.tabsPager, "field 'tabsPager'");
        target.tabsPager = (ViewPager) finder.castView(view, R.id.tabsPager, "field 'tabsPager'");
    }

    @Override
    public void unbind(T target) {
        // Reached through ButterKnife.unbind in the fragment's onDestroyView; the fields stay null
        // until the next bind.
        target.llTopContainer = null;
        target.llContent = null;
        target.tabLayout = null;
        target.tabsPager = null;
    }
}
