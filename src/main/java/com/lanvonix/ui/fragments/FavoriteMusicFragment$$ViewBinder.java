/*
 * Wires the three view fields of a FavoriteMusicFragment to views found by id in the given source,
 * failing through findRequiredView when an id is absent. unbind clears the same fields so the
 * fragment stops holding those views.
 */
package com.lanvonix.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.lanvonix.R;
import com.google.android.material.tabs.TabLayout;

public class FavoriteMusicFragment$$ViewBinder<T extends FavoriteMusicFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.llTopContainer, "field 'llTopContainer'");
    target.llTopContainer = finder.castView(view, R.id.llTopContainer, "field 'llTopContainer'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tabs, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.tabsPager, "field 'tabsPager'");
    target.tabsPager = finder.castView(view, R.id.tabsPager, "field 'tabsPager'");
  }

  @Override
  public void unbind(T target) {
    // Each field set in bind is nulled here, so a new bound field needs both a bind line and a
    // null line.
    target.llTopContainer = null;
    target.tabLayout = null;
    target.tabsPager = null;
  }
}
