/*
 * Runnable that starts the background purchase check for its PlayDonateClient at most once,
 * skipping the start whenever a runner is already stored.
 */
package com.selvitro.LongExposureVideoCamera;

public class PlayDonateClient$1 implements Runnable {
    public final PlayDonateClient outerClient;

    public PlayDonateClient$1(PlayDonateClient playDonateClient) {
        this.outerClient = playDonateClient;
    }

    @Override
    public void run() {
        if (this.outerClient.runner == null) {
            this.outerClient.runner = this.outerClient.new AsyncTaskRunnerChaeckIfPurchases(null);
            this.outerClient.runner.execute(new String[0]);
        }
    }
}
