/*
 * Fills an ItemViewHolder's three view fields, the product image, title and price, from its item
 * view. bind finds each view by id and stops with an error naming the field if any is missing,
 * then casts it into the matching holder field. unbind later nulls all three so the holder stops
 * referencing those views.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class ProductIdentifiersAdapter$ItemViewHolder$$ViewBinder<T extends ProductIdentifiersAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivBuyItemImage, "field 'ivBuyItemImage'");
    target.ivBuyItemImage = finder.castView(view, R.id.ivBuyItemImage, "field 'ivBuyItemImage'");
    view = finder.findRequiredView(source, R.id.tvBuyItemTitle, "field 'tvBuyItemTitle'");
    target.tvBuyItemTitle = finder.castView(view, R.id.tvBuyItemTitle, "field 'tvBuyItemTitle'");
    view = finder.findRequiredView(source, R.id.tvBuyItemPrice, "field 'tvBuyItemPrice'");
    target.tvBuyItemPrice = finder.castView(view, R.id.tvBuyItemPrice, "field 'tvBuyItemPrice'");
  }

  @Override public void unbind(T target) {
    target.ivBuyItemImage = null;
    target.tvBuyItemTitle = null;
    target.tvBuyItemPrice = null;
  }
}
