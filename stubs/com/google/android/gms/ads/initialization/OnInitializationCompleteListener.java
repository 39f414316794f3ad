// Stand-in for the Mobile Ads SDK, which no registry here serves: plain, it loads no ad.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
