// Stand-in for the interstitial of Google's ads SDK, which no registry here serves: every load
// succeeds, reported on the main thread, and showing it shows a plain "Anuncio" toast.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class InterstitialAd {

    private final Context context;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Posted, so a listener set right after this call still hears of the load. */
    public void loadAd(AdRequest adRequest) {
        // Always succeeds; the SDK's loads can fail.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    public void show() {
        Toast.makeText(context, "Anuncio", Toast.LENGTH_LONG).show();
    }
}
