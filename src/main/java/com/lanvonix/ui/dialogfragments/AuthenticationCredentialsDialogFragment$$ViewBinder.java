/*
 * Copies the views of the authentication credentials layout into the matching fields of an
 * AuthenticationCredentialsDialogFragment, and clears them again. bind looks up nine required
 * views by id and casts each one to its field's type. unbind sets the same nine fields to null, so
 * the fragment holds no views once its view is torn down.
 */
package com.lanvonix.ui.dialogfragments;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class AuthenticationCredentialsDialogFragment$$ViewBinder<T extends AuthenticationCredentialsDialogFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is looked up in source through the finder's required-view call, which uses the quoted
   * field description in its failure message. castView then gives the view the field's declared
   * type: LinearLayout, EditText or Button.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.llRegisterFields, "field 'llRegisterFields'");
    target.llRegisterFields = finder.castView(view, R.id.llRegisterFields, "field 'llRegisterFields'");
    view = finder.findRequiredView(source, R.id.etLastName, "field 'etLastName'");
    target.etLastName = finder.castView(view, R.id.etLastName, "field 'etLastName'");
    view = finder.findRequiredView(source, R.id.etFirstName, "field 'etFirstName'");
    target.etFirstName = finder.castView(view, R.id.etFirstName, "field 'etFirstName'");
    view = finder.findRequiredView(source, R.id.etEmail, "field 'etEmail'");
    target.etEmail = finder.castView(view, R.id.etEmail, "field 'etEmail'");
    view = finder.findRequiredView(source, R.id.etPassword, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.etPassword, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.btnCancel, "field 'btnCancel'");
    target.btnCancel = finder.castView(view, R.id.btnCancel, "field 'btnCancel'");
    view = finder.findRequiredView(source, R.id.btnAuthenticate, "field 'btnAuthenticate'");
    target.btnAuthenticate = finder.castView(view, R.id.btnAuthenticate, "field 'btnAuthenticate'");
    view = finder.findRequiredView(source, R.id.llPasswordForgotten, "field 'llPasswordForgotten'");
    target.llPasswordForgotten = finder.castView(view, R.id.llPasswordForgotten, "field 'llPasswordForgotten'");
    view = finder.findRequiredView(source, R.id.btnPasswordForgotten, "field 'btnPasswordForgotten'");
    target.btnPasswordForgotten = finder.castView(view, R.id.btnPasswordForgotten, "field 'btnPasswordForgotten'");
  }

  /**
   * Drops every reference that bind set, so the views can be collected once the fragment's view
   * hierarchy is gone.
   */
  @Override public void unbind(T target) {
    target.llRegisterFields = null;
    target.etLastName = null;
    target.etFirstName = null;
    target.etEmail = null;
    target.etPassword = null;
    target.btnCancel = null;
    target.btnAuthenticate = null;
    target.llPasswordForgotten = null;
    target.btnPasswordForgotten = null;
  }
}
