/*
 * Hosts the subscriptions fragment under a styled toolbar and closes with a result once that
 * fragment reports a purchase. The fragment calls setResultSubscriptionPurchased through its
 * Callbacks interface, which sets result code 15003 and finishes; results for request code 32459
 * that reach the activity are handed on to the fragment.
 */
package com.lanvonix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.interfaces.ToolbarTitleFormatter;
import com.lanvonix.ui.fragments.SubscriptionsFragment;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.FontUtils;
import com.lanvonix.utils.ImplementedMapEntry;

import java.util.ArrayList;

import timber.log.Timber;

public class SubscriptionPurchaseActivity extends BaseActivity implements ToolbarTitleFormatter,
        SubscriptionsFragment.Callbacks {
    public static final int REQUEST_CODE = 180;

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_purchase);
        ButterKnife.bind(this);

        if (toolbar != null) {
            toolbar.setTitle(formatToolbarTitle(getString(R.string.title_subscriptions)));
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_gray1a));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            ViewCompat.setElevation(toolbar, CommonUtils.dpToPx(this, 4.0F));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // forward this request's result to the subscriptions fragment
        if (requestCode == 32459) {
            // Super runs first for every request; the fragment gets this result only if it is
            // found in the layout, is attached and is a SubscriptionsFragment.
            Fragment fragmentSubscriptions = getSupportFragmentManager().findFragmentById(R.id.fragmentSubscriptions);
            if (fragmentSubscriptions != null && fragmentSubscriptions.isAdded() &&
                    SubscriptionsFragment.class.isInstance(fragmentSubscriptions)) {
                ((SubscriptionsFragment) fragmentSubscriptions).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Formats the toolbar's title to be displayed on the toolbar.
     *
     * @param s the toolbar's title that needs to be formatted
     * @return the formatted toolbar title
     */
    @Override
    public SpannableString formatToolbarTitle(String s) {
        // The title gets one Roboto Regular span and one gray1A colour span over the full text; a
        // 13-character title gets the range {0, 13} for both. A styling failure is logged and null
        // is returned, and that null is then set as the toolbar title.
        s = CommonUtils.checkString(s, "");

        try {
            ArrayList<ImplementedMapEntry<Integer[], String>> fontsList = new ArrayList<>();

            Integer[] fontRange;

            fontRange = new Integer[] { 0, s.length() };
            fontsList.add(new ImplementedMapEntry<>(fontRange, "Roboto/Roboto-Regular.ttf"));

            ArrayList<ImplementedMapEntry<Integer[], Integer>> foregroundColors = new ArrayList<>();

            Integer[] colorRange = new Integer[] { 0, s.length() };
            foregroundColors.add(new ImplementedMapEntry<>(colorRange, getFormattedToolbarTitleColor()));

            return FontUtils.styleStringWithFontsAndForegroundColors(this, s, fontsList, foregroundColors);
        } catch (Exception ex) {
            Timber.e(ex, null);
        }

        return null;
    }

    @Override
    public int getFormattedToolbarTitleColor() {
        // Colour applied to the whole title by formatToolbarTitle.
        return ContextCompat.getColor(this, R.color.gray1A);
    }

    @Override
    public void setResultSubscriptionPurchased() {
        // The caller sees result code 15003 in its onActivityResult; finishing right away returns
        // control to it.
        setResult(15003);
        finish();
    }

    @Override
    public String getGAScreenName() {
        // Returns null as the screen name, unlike screens that supply one.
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
}
