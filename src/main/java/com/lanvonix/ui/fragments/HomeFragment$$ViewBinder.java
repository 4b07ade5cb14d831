/*
 * Copies the eight views that HomeFragment marks with @Bind out of an inflated layout into the
 * fragment's fields, and clears them again. ButterKnife.bind(this, view) runs bind, with the
 * fragment as target and the inflated root as source. ButterKnife.unbind(this) runs unbind, which
 * must clear the same fields that bind sets.
 */
package com.lanvonix.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.views.LanvonixCirclePageIndicator;
import com.google.android.material.tabs.TabLayout;

/**
 * The type bound lets the same bindings serve HomeFragment or any subclass of it.
 */
public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T>
{
    /**
     * Each field is set in two steps. findRequiredView finds the view by id under source and
     * fails, naming the quoted field, if the view is absent. castView then converts it to the
     * field's declared type.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source)
    {
        View view;
        view = (View) finder.findRequiredView(source, R.id.llRecommendationsContainer, "field 'llRecommendationsContainer'");
        target.llRecommendationsContainer = (LinearLayout) finder.castView(view, R.id.llRecommendationsContainer, "field 'llRecommendationsContainer'");
        view = (View) finder.findRequiredView(source, R.id.vpRecommendations, "field 'vpRecommendations'");
        target.vpRecommendations = (ViewPager) finder.castView(view, R.id.vpRecommendations, "field 'vpRecommendations'");
        view = (View) finder.findRequiredView(source, R.id.vpiPagerIndicator, "field 'vpiPagerIndicator'");
        target.vpiPagerIndicator = (LanvonixCirclePageIndicator) finder.castView(view, R.id.vpiPagerIndicator, "field 'vpiPagerIndicator'");
        view = (View) finder.findRequiredView(source, R.id.llTopContainer, "field 'llTopContainer'");
        target.llTopContainer = (LinearLayout) finder.castView(view, R.id.llTopContainer, "field 'llTopContainer'");
        // The id and the field name differ here (tabs versus tabLayout). The description string
        // uses the field name.
        view = (View) finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
        target.tabLayout = (TabLayout) finder.castView(view, R.id.tabs, "field 'tabLayout'");
        view = (View) finder.findRequiredView(source, R.id.tabsPager, "field 'tabsPager'");
        target.tabsPager = (ViewPager) finder.castView(view, R.id.tabsPager, "field 'tabsPager'");
        view = (View) finder.findRequiredView(source, R.id.llMusicGenresMainContainer, "field 'llMusicGenresMainContainer'");
        target.llMusicGenresMainContainer = (LinearLayout) finder.castView(view, R.id.llMusicGenresMainContainer, "field 'llMusicGenresMainContainer'");
        view = (View) finder.findRequiredView(source, R.id.llMusicGenresContainer, "field 'llMusicGenresContainer'");
        target.llMusicGenresContainer = (LinearLayout) finder.castView(view, R.id.llMusicGenresContainer, "field 'llMusicGenresContainer'");
    }

    /**
     * Nulls every field that bind set, so the fragment holds no view after its view is destroyed.
     */
    @Override
    public void unbind(T target)
    {
        target.llRecommendationsContainer = null;
        target.vpRecommendations = null;
        target.vpiPagerIndicator = null;
        target.llTopContainer = null;
        target.tabLayout = null;
        target.tabsPager = null;
        target.llMusicGenresMainContainer = null;
        target.llMusicGenresContainer = null;
    }
}
