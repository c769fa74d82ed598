/*
 * Forwards ad session events from the base class's callback methods to three listeners. Reward,
 * open, close, leave-application, failure and load events go to the RewardListener. Video start
 * and end go to the VideoListener. Result events go to the ResultListener, carrying either the int
 * code or the unwrapped session's class name. Each method drops its event when the matching
 * listener is null.
 */
package unnamed;

import com.google.android.gms.ads.internal.reward.mediation.client.RewardItemParcel;
import com.google.android.gms.ads.internal.reward.mediation.client.zza;

@KeepAnnotation
public final class RewardCallbackAdapter extends zza.zza_2 {

    /**
     * Fields are volatile so a listener assigned on one thread is seen on the thread that delivers
     * events. The constructor does not set videoListener or resultListener, so they are null until
     * assigned.
     */
    private volatile RewardListener rewardListener;
    volatile VideoListener videoListener;
    volatile ResultListener resultListener;

    public RewardCallbackAdapter(RewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    @Override
    public final void zza(AdSession session, RewardItemParcel rewardParcel) {
        if (rewardListener != null) rewardListener.onReward(rewardParcel);
    }

    @Override
    public final void zzb(AdSession session, int code) {
        if (videoListener != null) videoListener.onVideoEnd();
    }

    @Override
    public final void zzc(AdSession session, int code) {
        if (resultListener != null) {

            // Reads the volatile field once, so the call goes to a single listener instance.
            ResultListener listener = resultListener;
            SessionUtils.unwrap(session).getClass().getName();
            listener.onCodeResult(code);
        }
    }

    @Override
    public final void zzq(AdSession session) {

        if (videoListener != null) videoListener.onVideoStart();
    }

    @Override
    public final void zzr(AdSession session) {
        if (resultListener != null) resultListener.onNameResult(SessionUtils.unwrap(session).getClass().getName());
    }

    @Override
    public final void zzs(AdSession session) {
        if (rewardListener != null) rewardListener.onAdOpened();
    }

    @Override
    public final void zzt(AdSession session) {

        if (rewardListener != null) rewardListener.onAdClosed();
    }

    @Override
    public final void zzu(AdSession session) {
        if (rewardListener != null) rewardListener.onAdLeftApplication();
    }

    @Override
    public final void zzv(AdSession session) {
        if (rewardListener != null) rewardListener.onAdFailed();
    }

    @Override
    public final void zzw(AdSession session) {
        if (rewardListener != null) rewardListener.onAdLoaded();
    }
}
