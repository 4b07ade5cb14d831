package com.lanvonix.ui.fragments;

import com.lanvonix.BuildConfig;

import java.util.Map;

/**
 * The terms and conditions page TermsActivity shows, loaded as AboutFragment loads its page.
 */
public final class TermsFragment extends AbstractCustomWebViewFragment {

    @Override
    public Map<String, String> getAdditionalHttpHeaders() {
        return null;
    }

    @Override
    public String getUrl() {
        return BuildConfig.TERMS_URL;
    }

    @Override
    public String getGAScreenName() {
        return "Termeni si conditii";
    }
}
