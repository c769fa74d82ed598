/*
 * Receives the reward and ad lifecycle events that RewardCallbackAdapter forwards.
 */
package unnamed;

import com.google.android.gms.ads.internal.reward.mediation.client.RewardItemParcel;

public interface RewardListener {

    void onReward(RewardItemParcel reward);
    void onAdOpened();
    void onAdClosed();
    void onAdLeftApplication();
    void onAdFailed();
    void onAdLoaded();
}
