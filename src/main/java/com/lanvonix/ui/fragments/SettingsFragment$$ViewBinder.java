/*
 * Connects SettingsFragment's annotated view fields and click handlers to the inflated settings
 * view, and clears the fields again. bind looks up each id through the Finder inside source, casts
 * the view into the matching target field, and gives the five clickable views a
 * DebouncingOnClickListener that calls one fragment method. unbind only nulls the nine view
 * fields, undoing the field half of bind.
 */
package com.lanvonix.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvonix.R;

/**
 * Binds the views and click listeners of SettingsFragment.
 */
public class SettingsFragment$$ViewBinder<T extends SettingsFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        // This one local holds each looked-up view in turn and is reassigned for every id, so each
        // listener goes on the view fetched just before it.
        View view;

        // findRequiredView fails with an error quoting the description when the id is missing, so
        // every id here has to exist in the bound view. castView then converts the view to the
        // field's type and reports the same description if the type does not match.
        view = finder.findRequiredView(source, R.id.tvDataMode, "field 'tvDataMode'");
        target.tvDataMode = finder.castView(view, R.id.tvDataMode, "field 'tvDataMode'");

        view = finder.findRequiredView(source, R.id.scDataMode, "field 'scDataMode'");
        target.scDataMode = finder.castView(view, R.id.scDataMode, "field 'scDataMode'");

        view = finder.findRequiredView(source, R.id.rgBitRateOptions, "field 'rgBitRateOptions'");
        target.rgBitRateOptions = finder.castView(view, R.id.rgBitRateOptions, "field 'rgBitRateOptions'");

        view = finder.findRequiredView(source, R.id.rbHighBitRate, "field 'rbHighBitRate'");
        target.rbHighBitRate = finder.castView(view, R.id.rbHighBitRate, "field 'rbHighBitRate'");

        view = finder.findRequiredView(source, R.id.rbStandardBitRate, "field 'rbStandardBitRate'");
        target.rbStandardBitRate = finder.castView(view, R.id.rbStandardBitRate, "field 'rbStandardBitRate'");

        view = finder.findRequiredView(source, R.id.tvDownloadOnMobileNetworkAlertStatus, "field 'tvDownloadOnMobileNetworkAlertStatus'");
        target.tvDownloadOnMobileNetworkAlertStatus = finder.castView(view, R.id.tvDownloadOnMobileNetworkAlertStatus, "field 'tvDownloadOnMobileNetworkAlertStatus'");

        view = finder.findRequiredView(source, R.id.scDownloadOnMobileNetworkAlertStatus, "field 'scDownloadOnMobileNetworkAlertStatus'");
        target.scDownloadOnMobileNetworkAlertStatus = finder.castView(view, R.id.scDownloadOnMobileNetworkAlertStatus, "field 'scDownloadOnMobileNetworkAlertStatus'");

        view = finder.findRequiredView(source, R.id.tvDownloadedMusicSizeOnDisk, "field 'tvDownloadedMusicSizeOnDisk'");
        target.tvDownloadedMusicSizeOnDisk = finder.castView(view, R.id.tvDownloadedMusicSizeOnDisk, "field 'tvDownloadedMusicSizeOnDisk'");

        // The delete button is both a field and a click target, which is why its description names
        // the method too. The listener is set on the same view that was cast into the field.
        view = finder.findRequiredView(source, R.id.btnDeleteAllDownloadedMusic, "field 'btnDeleteAllDownloadedMusic' and method 'deleteAllDownloadedMusic'");
        target.btnDeleteAllDownloadedMusic = finder.castView(view, R.id.btnDeleteAllDownloadedMusic, "field 'btnDeleteAllDownloadedMusic'");
        // DebouncingOnClickListener ignores further clicks that arrive before it re-enables
        // itself, so a fast double tap calls the fragment method only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                target.deleteAllDownloadedMusic();
            }
        });

        // From here on, the four rows have no field in the fragment. They are looked up only to
        // receive click listeners, and unbind does not touch those listeners.
        view = finder.findRequiredView(source, R.id.llAbout, "method 'showAbout'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                target.showAbout();
            }
        });

        view = finder.findRequiredView(source, R.id.llReviewApp, "method 'goToGooglePlayStore'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                target.goToGooglePlayStore();
            }
        });

        view = finder.findRequiredView(source, R.id.llTerms, "method 'showTerms'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                target.showTerms();
            }
        });

        view = finder.findRequiredView(source, R.id.llContact, "method 'contactUs'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                target.contactUs();
            }
        });
    }

    /**
     * Clears the nine fields in the order bind set them, so the fragment holds no references to
     * the old views. The click listeners stay on the views.
     */
    @Override
    public void unbind(T target) {

        target.tvDataMode = null;
        target.scDataMode = null;
        target.rgBitRateOptions = null;
        target.rbHighBitRate = null;
        target.rbStandardBitRate = null;
        target.tvDownloadOnMobileNetworkAlertStatus = null;
        target.scDownloadOnMobileNetworkAlertStatus = null;
        target.tvDownloadedMusicSizeOnDisk = null;
        target.btnDeleteAllDownloadedMusic = null;
    }
}
