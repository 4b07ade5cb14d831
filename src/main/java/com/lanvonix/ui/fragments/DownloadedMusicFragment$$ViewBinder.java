/*
 * Connects DownloadedMusicFragment's four view fields to views in its inflated layout, and clears
 * them again on unbind.
 */
package com.lanvonix.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.lanvonix.R;
import com.google.android.material.tabs.TabLayout;

public class DownloadedMusicFragment$$ViewBinder<T extends DownloadedMusicFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required and is cast to the field's type, so a missing ID or a wrong view type
   * fails here with the quoted field name.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.llTopContainer, "field 'llTopContainer'");
    target.llTopContainer = finder.castView(view, R.id.llTopContainer, "field 'llTopContainer'");
    view = finder.findRequiredView(source, R.id.llContent, "field 'llContent'");
    target.llContent = finder.castView(view, R.id.llContent, "field 'llContent'");
    // The field name tabLayout does not match the ID tabs; the message string follows the field
    // name.
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tabs, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.tabsPager, "field 'tabsPager'");
    target.tabsPager = finder.castView(view, R.id.tabsPager, "field 'tabsPager'");
  }

  /**
   * Nulls every bound field so the fragment keeps no references to a destroyed view tree.
   */
  @Override public void unbind(T target) {
    target.llTopContainer = null;
    target.llContent = null;
    target.tabLayout = null;
    target.tabsPager = null;
  }
}
