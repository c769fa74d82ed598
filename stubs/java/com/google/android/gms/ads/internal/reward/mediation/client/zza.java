// Stand-in for Google Mobile Ads' rewarded-video mediation callback interface (reward.mediation.client.zza)
// and its abstract base for implementations (zza_2).
package com.google.android.gms.ads.internal.reward.mediation.client;

import unnamed.AdSession;

public interface zza {

    void zza(AdSession session, RewardItemParcel reward);

    void zzb(AdSession session, int code);

    void zzc(AdSession session, int code);

    void zzq(AdSession session);

    void zzr(AdSession session);

    void zzs(AdSession session);

    void zzt(AdSession session);

    void zzu(AdSession session);

    void zzv(AdSession session);

    void zzw(AdSession session);

    abstract class zza_2 implements zza {
    }
}
