/*
 * Connects the add-playlist layout's views to the fragment's fields. bind assigns them, and unbind
 * sets the same three fields back to null.
 */
package com.lanvonix.ui.dialogfragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class AddPlaylistDialogFragment$$ViewBinder<T extends AddPlaylistDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source view, and the quoted text names
    // the field in that error.
    view = finder.findRequiredView(source, R.id.etPlaylistName, "field 'etPlaylistName'");
    target.etPlaylistName = finder.castView(view, R.id.etPlaylistName, "field 'etPlaylistName'");
    view = finder.findRequiredView(source, R.id.bCancel, "field 'bCancel'");
    target.bCancel = finder.castView(view, R.id.bCancel, "field 'bCancel'");
    view = finder.findRequiredView(source, R.id.bAdd, "field 'bAdd'");
    target.bAdd = finder.castView(view, R.id.bAdd, "field 'bAdd'");
  }

  @Override public void unbind(T target) {
    target.etPlaylistName = null;
    target.bCancel = null;
    target.bAdd = null;
  }
}
