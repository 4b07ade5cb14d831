/*
 * Connects the views of a VouchersFragment layout to the fragment's fields and wires up its
 * activation button, then clears those fields again on unbind. bind looks up each id as a required
 * view, casts it into the matching field and attaches a click listener that calls activateCode.
 * unbind nulls the same four fields, so the fragment keeps no views once its view is destroyed.
 */
package com.lanvonix.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvonix.R;

public class VouchersFragment$$ViewBinder<T extends VouchersFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.svMainContainer, "field 'svMainContainer'");
        target.svMainContainer = finder.castView(view, R.id.svMainContainer, "field 'svMainContainer'");
        view = finder.findRequiredView(source, R.id.etVoucherCode, "field 'etVoucherCode'");
        target.etVoucherCode = finder.castView(view, R.id.etVoucherCode, "field 'etVoucherCode'");
        // The description names both the field and the click method, because this one view fills
        // the field and also receives the listener below.
        view = finder.findRequiredView(source, R.id.btnActivateCode, "field 'btnActivateCode' and method 'activateCode'");
        target.btnActivateCode = finder.castView(view, R.id.btnActivateCode, "field 'btnActivateCode'");
        // ButterKnife's debouncing listener ignores further clicks until the current one has been
        // handled, so a double tap does not start two activations.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.activateCode();
            }
        });
        view = finder.findRequiredView(source, R.id.rvActiveVouchersList, "field 'rvActiveVouchersList'");
        target.rvActiveVouchersList = finder.castView(view, R.id.rvActiveVouchersList, "field 'rvActiveVouchersList'");
    }

    @Override
    public void unbind(T target) {
        target.svMainContainer = null;
        target.etVoucherCode = null;
        target.btnActivateCode = null;
        target.rvActiveVouchersList = null;
    }
}
