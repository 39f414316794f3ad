// Stand-in for the Mobile Ads SDK, which no registry here serves: plain, it loads no ad.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
