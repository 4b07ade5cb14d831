/*
 * Binds the three views of a voucher row (outer container, code text and expiry text) by id
 * through ButterKnife's Finder. Each lookup is required, so a layout missing any of them fails at
 * bind time.
 */
package com.lanvonix.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class VouchersAdapter$ItemViewHolder$$ViewBinder<T extends VouchersAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.llMainContainer, "field 'llMainContainer'");
    target.llMainContainer = finder.castView(view, R.id.llMainContainer, "field 'llMainContainer'");
    view = finder.findRequiredView(source, R.id.tvVoucherCode, "field 'tvVoucherCode'");
    target.tvVoucherCode = finder.castView(view, R.id.tvVoucherCode, "field 'tvVoucherCode'");
    view = finder.findRequiredView(source, R.id.tvExpireDate, "field 'tvExpireDate'");
    target.tvExpireDate = finder.castView(view, R.id.tvExpireDate, "field 'tvExpireDate'");
  }

  /**
   * Nulls every field that bind assigned, so the holder keeps no reference to views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.llMainContainer = null;
    target.tvVoucherCode = null;
    target.tvExpireDate = null;
  }
}
