/*
 * Binds the icon, status text and SwitchCompat of a SwitchViewHolder from its item view, and nulls
 * them on unbind.
 */
package com.lanvonix.navigationdrawer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class NavigationViewAdapter$SwitchViewHolder$$ViewBinder<T extends NavigationViewAdapter.SwitchViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each of the three ids must be in source; the last cast yields a SwitchCompat, so
    // scDataStatus in the layout has to be that widget or a subclass.
    view = finder.findRequiredView(source, R.id.ivIcon, "field 'ivIcon'");
    target.ivIcon = finder.castView(view, R.id.ivIcon, "field 'ivIcon'");
    view = finder.findRequiredView(source, R.id.tvDataStatus, "field 'tvDataStatus'");
    target.tvDataStatus = finder.castView(view, R.id.tvDataStatus, "field 'tvDataStatus'");
    view = finder.findRequiredView(source, R.id.scDataStatus, "field 'scDataStatus'");
    target.scDataStatus = finder.castView(view, R.id.scDataStatus, "field 'scDataStatus'");
  }

  @Override
  public void unbind(T target) {
    // Nulling all three, the switch included, releases the row's views.
    target.ivIcon = null;
    target.tvDataStatus = null;
    target.scDataStatus = null;
  }
}
