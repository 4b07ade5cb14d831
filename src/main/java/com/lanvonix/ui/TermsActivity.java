/*
 * Shows the terms and conditions layout under a toolbar with a back arrow, and records an optional
 * navParent value when the activity is opened through a URI. Other code can replace the title
 * later through requestChangeToolbarTitle.
 */
package com.lanvonix.ui;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.navigationdrawer.NavigationViewItemCallbacks;
import com.lanvonix.utils.CommonUtils;

public class TermsActivity extends BaseActivity implements NavigationViewItemCallbacks {
    public static final int REQUEST_CODE = 103;

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Stays null unless a launch URI with a matching host supplies a non-blank value.
     */
    private String navParent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        ButterKnife.bind(this);

        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.terms_and_conditions));
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_gray1a));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            // Elevation draws no shadow before Lollipop, so on those versions a background with a
            // bottom stroke marks the toolbar's edge instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_white_bottom_stroke_graycc));
            }
            ViewCompat.setElevation(toolbar, CommonUtils.dpToPx(this, 4.0F));
        }
        Uri launchedUri = getIntent().getData();
        // The URI is used only when its host equals this class's simple name; for host
        // TermsActivity with ?navParent=home, navParent becomes "home", while a missing or blank
        // parameter leaves it null.
        if (launchedUri != null && getClass().getSimpleName().equals(launchedUri.getHost())) {
            if (launchedUri.getQueryParameter("navParent") != null &&
                    !launchedUri.getQueryParameter("navParent").trim().equals("")) {
                // The value is stored as given, untrimmed; trimming is done only for the blank
                // check.
                navParent = launchedUri.getQueryParameter("navParent");
            }
        }
    }

    /**
     * Replaces the title when requested. visible has no effect here.
     */
    @Override
    public void requestChangeToolbarTitle(boolean visible, SpannableString changedTitle) {
        if (toolbar != null) {
            toolbar.setTitle(changedTitle);
        }
    }

    @Override
    public String getGAScreenName() {
        return null;
    }

    @Override
    public boolean shouldConnectToMediaSession() {
        return true;
    }

    @Override
    public boolean shouldDisplayPlaybackControls() {
        return true;
    }

    @Override
    protected boolean useExitMechanism() {
        return false;
    }

}
