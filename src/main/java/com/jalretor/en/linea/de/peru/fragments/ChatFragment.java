package com.jalretor.en.linea.de.peru.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalretor.en.linea.de.peru.R;

/**
 * The chat page, whose address is the url_chat string.
 */
public class ChatFragment extends Fragment {

    public ChatFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_chat, container, false);

        WebView webChat = (WebView) view.findViewById(R.id.webChat);
        // Keeps the chat's links inside this view instead of the browser.
        webChat.setWebViewClient(new WebViewClient());
        // JavaScript is needed by the chat page. The client above is set before loadUrl, so even
        // the first page's redirects stay in this view.
        webChat.getSettings().setJavaScriptEnabled(true);
        webChat.loadUrl(getString(R.string.url_chat));

        return view;
    }
}
