/*
 * Wires the three header views of a HeaderViewHolder to its item view and clears them again; the
 * ViewHolder constructor reaches bind through ButterKnife.bind.
 */
package com.lanvonix.navigationdrawer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class NavigationViewAdapter$HeaderViewHolder$$ViewBinder<T extends NavigationViewAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is by id inside source, which must hold all three ids; the quoted field name
    // goes into the error if one is missing, and castView gives the field's declared type.
    view = finder.findRequiredView(source, R.id.ivProfilePhoto, "field 'ivProfilePhoto'");
    target.ivProfilePhoto = finder.castView(view, R.id.ivProfilePhoto, "field 'ivProfilePhoto'");
    view = finder.findRequiredView(source, R.id.tvFirstName, "field 'tvFirstName'");
    target.tvFirstName = finder.castView(view, R.id.tvFirstName, "field 'tvFirstName'");
    view = finder.findRequiredView(source, R.id.tvLastName, "field 'tvLastName'");
    target.tvLastName = finder.castView(view, R.id.tvLastName, "field 'tvLastName'");
  }

  @Override
  public void unbind(T target) {
    // Dropping the references lets the header views be released with the holder's view.
    target.ivProfilePhoto = null;
    target.tvFirstName = null;
    target.tvLastName = null;
  }
}
