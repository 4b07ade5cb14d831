/*
 * Binds the fragment's rvMenuList and blurView fields to their views by resource id, and
 * findRequiredView fails if either view is missing. unbind sets both fields back to null, which is
 * why the fragment checks rvMenuList and blurView for null after its view is torn down.
 */
package com.lanvonix.navigationdrawer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.lanvonix.R;

import eightbitlab.com.blurview.BlurView;

public class NavigationViewFragment$$ViewBinder<T extends NavigationViewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rvMenuList, "field 'rvMenuList'");
    target.rvMenuList = finder.castView(view, R.id.rvMenuList, "field 'rvMenuList'");
    view = finder.findRequiredView(source, R.id.blurView, "field 'blurView'");
    target.blurView = finder.castView(view, R.id.blurView, "field 'blurView'");
  }

  @Override public void unbind(T target) {
    target.rvMenuList = null;
    target.blurView = null;
  }
}
