/*
 * Decides whether to show a rate prompt from two public static dates and a static Config of
 * thresholds. Both dates start at class-load time and can be overwritten by any caller.
 */
package com.selvitro.LongExposureVideoCamera.utils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class RateThisApp {

    public static Date mInstallDate = new Date();
    public static Date mAskLaterDate = new Date();

    public static Config sConfig = new Config();


    /**
     * Check if the rate dialog should be shown or not
     *
     * @return
     *          True to indicate the rate dialog should be shown otherwise return false.
     */
    public static boolean shouldShowRateDialog() {

        // A launch-count threshold of zero or below shows the dialog at once. Otherwise no launch
        // count is compared, only elapsed days.
        if(sConfig.mCriteriaLaunchTimes <= 0)
        {
            return true;
        }

        // With the default 7 days this is 604,800,000 ms. Both the install date and the ask-later
        // date must be at least that far in the past.
        long days = TimeUnit.DAYS.toMillis(sConfig.mCriteriaInstallDays);
        if (new Date().getTime() - mInstallDate.getTime() >= days &&
                new Date().getTime() - mAskLaterDate.getTime() >= days)
        {
            return true;
        }
        return false;
    }



    public static class Config {
        public int mCriteriaInstallDays;
        public int mCriteriaLaunchTimes;


        public Config() {
            mCriteriaInstallDays = 7;
            mCriteriaLaunchTimes = 10;
        }

        public Config(int criteriaInstallDays, int criteriaLaunchTimes) {
            mCriteriaInstallDays = criteriaInstallDays;
            mCriteriaLaunchTimes = criteriaLaunchTimes;
        }
    }

}
