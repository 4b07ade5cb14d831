/*
 * Shows the terms and conditions screen. onCreate inflates the layout, binds and styles the
 * toolbar, and then reads an optional navParent value from the data URI of the launching intent.
 * The toolbar's navigation icon acts as the back control, and requestChangeToolbarTitle lets
 * navigation callbacks replace the title later. The screen asks the base activity to connect to
 * the media session and to show the playback controls.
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

/**
 * Screen showing the terms and conditions
 */
public class AboutActivity extends BaseActivity implements NavigationViewItemCallbacks{

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    public static final int REQUEST_CODE = 116;

    //extras
    private String navParent = null;

    @Override
    protected boolean useExitMechanism() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        // Binding must come after setContentView, because it looks up R.id.toolbar in the inflated
        // layout.
        ButterKnife.bind(this);

        if(toolbar != null) {
            toolbar.setTitle(getString(R.string.terms_and_conditions));
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_gray1a));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // Before Lollipop, a drawable with a bottom stroke gives the toolbar its lower edge;
            // the 4 dp elevation below is applied on every version.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                toolbar.setBackground(ContextCompat.getDrawable(this,
                        R.drawable.bg_white_bottom_stroke_graycc));

            ViewCompat.setElevation(toolbar, CommonUtils.dpToPx(AboutActivity.this, 4.0F));
        }

        //extract extras
        Uri data = getIntent().getData();
        if(data != null) {
            // Extras are read only from a URI whose host equals this class's simple name. For
            // example, host AboutActivity with navParent=home sets navParent to "home"; a missing,
            // empty or whitespace-only value leaves it null.
            if (data.getHost().equals(this.getClass().getSimpleName())) {
                if (data.getQueryParameter("navParent") != null && !data.getQueryParameter("navParent").trim().equals(""))
                    navParent = data.getQueryParameter("navParent");
            }
        }
    }

    /**
     * Changes the toolbar title when requested.
     *
     * @param visible
     * @param changedTitle
     */
    @Override
    public void requestChangeToolbarTitle(boolean visible, SpannableString changedTitle) {
        if (toolbar != null)
            toolbar.setTitle(changedTitle);
    }

    @Override
    public boolean shouldConnectToMediaSession() {
        return true;
    }

    /**
     * Specify if an activity should display the playback controls or not
     */
    @Override
    public boolean shouldDisplayPlaybackControls() {
        return true;
    }

    @Override
    public String getGAScreenName() {
        return null;
    }


}
