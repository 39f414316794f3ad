/*
 * Robolectric tests of the donate menu item, the consent choice for the ad banner and the rate
 * prompt. State is shared through static fields on ConsentInformation, ConsentForm, RateThisApp
 * and c, which the @Before method resets. It is also shared through the default preferences, whose
 * IsEx flag the tests read and set. start waits until the billing client has launched a flow
 * before any checks run.
 */
package com.selvitro.LongExposureVideoCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.review.c;
import com.selvitro.LongExposureVideoCamera.utils.RateThisApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PlayDonateClientTest {
    /**
     * IsEx is read with a default of true, so a false result means the app wrote false.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void outsideTheEeaWithNoStoredConsent() {
        ConsentInformation.storedStatus = ConsentStatus.UNKNOWN;
        ConsentInformation.inEea = false;
        ConsentForm.formAnswer = ConsentStatus.NON_PERSONALIZED;
        RateThisApp.mInstallDate = new Date();
        RateThisApp.mAskLaterDate = new Date();
        // The counter read by the rate test starts at 0.
        c.launchedFlows = 0;
    }

    private static MainActivity start() throws Exception {
        MainActivity activity = Device.startApp();
        // Waits, up to waitFor's limit of about 10 s, for the billing client's launchedFlows to
        // rise above 0.
        Device.waitFor(() -> ((BillingClientImpl) activity.mDonateClient.billingClient).launchedFlows > 0);
        return activity;
    }

    private static AdView banner(MainActivity activity) {
        // The banner is the first child of the ad container.
        return (AdView) activity.adContainerView.getChildAt(0);
    }

    private static MenuItem donate(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_Donate);
    }

    @Test
    public void firstStartIsAdFreeUntilTheUnpaidAnswerThenShowsAds() throws Exception {
        MainActivity activity = start();
        // On first start the donate item is hidden and IsEx is stored as false, so ads stay on.
        assertFalse(donate(activity).isVisible());
        assertFalse(prefs.getBoolean("IsEx", true));
        assertEquals(AdsStatus.Real, activity.adsStatus);
        // No AdMob extras means the request carries no "npa" flag, so ads are personalized when
        // the user is outside the EEA with unknown consent.
        assertNull(banner(activity).getLoadedRequest().getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void donateOnTheNextStartLaunchesABillingFlowThatEndsUnpaid() throws Exception {
        prefs.edit().putBoolean("IsEx", false).commit();
        MainActivity activity = start();
        assertTrue(donate(activity).isVisible());
        BillingClientImpl billing = (BillingClientImpl) activity.mDonateClient.billingClient;
        int flows = billing.launchedFlows;
        // Choosing Donate adds exactly one launched flow. The flow ends without a purchase, so
        // IsEx stays false and ads stay on.
        Device.choose(activity, R.id.nav_Donate);
        assertEquals(flows + 1, billing.launchedFlows);
        assertFalse(prefs.getBoolean("IsEx", true));
        assertEquals(AdsStatus.Real, activity.adsStatus);
    }

    @Test
    public void aPurchaseWithABadSignatureDoesNotRemoveTheAds() throws Exception {
        Device.setUp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A purchase of SKU_ITEM in the PURCHASED state, carrying a signature made up by the test.
        Purchase forged = new Purchase(activity.SKU_ITEM, "{\"productId\":\"" + activity.SKU_ITEM + "\"}", "c2lnbmF0dXJl", "token", Purchase.PurchaseState.PURCHASED, true);
        ((BillingClientImpl) activity.mDonateClient.billingClient).addPurchase(forged);
        Device.waitFor(() -> ((BillingClientImpl) activity.mDonateClient.billingClient).launchedFlows > 0);
        // Response code 0 is BillingResponseCode.OK, so the update arrives as a success, yet IsEx
        // stays false and adsStatus stays Real.
        activity.mDonateClient.onPurchasesUpdated(new BillingResult(0, ""), Collections.singletonList(forged));
        assertFalse(prefs.getBoolean("IsEx", true));
        assertEquals(AdsStatus.Real, activity.adsStatus);
    }

    @Test
    public void consentPicksPersonalizedOrNonPersonalizedBannersAndAsksInsideTheEea() throws Exception {
        ConsentInformation.storedStatus = ConsentStatus.NON_PERSONALIZED;
        // Stored NON_PERSONALIZED consent adds npa "1" to the banner request.
        assertEquals("1", banner(start()).getLoadedRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        ConsentInformation.storedStatus = ConsentStatus.PERSONALIZED;
        // Stored PERSONALIZED consent sends no extras.
        assertNull(banner(start()).getLoadedRequest().getNetworkExtrasBundle(AdMobAdapter.class));

        ConsentInformation.storedStatus = ConsentStatus.UNKNOWN;
        // Unknown consent inside the EEA shows the form. Its answer, NON_PERSONALIZED, is used for
        // the banner and stored back.
        ConsentInformation.inEea = true;
        MainActivity activity = start();
        assertTrue(activity.form.shown);
        assertEquals("1", banner(activity).getLoadedRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.storedStatus);
    }

    @Test
    public void ratePromptLaunchesTheReviewFlowOnlyOnceItsDatesAllow() throws Exception {
        start();
        assertEquals(0, c.launchedFlows);
        // 4 days is 345,600,000 ms. With both dates that far back the second start raises the
        // counter to 1, while the first start, with dates of now, left it at 0.
        RateThisApp.mInstallDate = new Date(System.currentTimeMillis() - 4 * 24 * 3600 * 1000L);
        RateThisApp.mAskLaterDate = RateThisApp.mInstallDate;
        start();
        assertEquals(1, c.launchedFlows);
    }
}
