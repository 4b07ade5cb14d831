package com.lanvonix.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvonix.base.BaseFragment;

import java.util.Map;

/**
 * Shows the page named by the subclass in a WebView, requested with the subclass's extra headers.
 */
public abstract class AbstractCustomWebViewFragment extends BaseFragment {

    private WebView webView;

    public abstract String getUrl();

    /**
     * Extra headers sent with the page request; null for none.
     */
    public abstract Map<String, String> getAdditionalHttpHeaders();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        // Keeps redirects and followed links inside this view instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Map<String, String> additionalHttpHeaders = getAdditionalHttpHeaders();
        if (additionalHttpHeaders == null) webView.loadUrl(getUrl());
        else webView.loadUrl(getUrl(), additionalHttpHeaders);
    }

    @Override
    public void onDestroyView() {
        webView.destroy();
        webView = null;
        super.onDestroyView();
    }
}
