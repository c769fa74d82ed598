// Stand-in for Google Mobile Ads' reward item of a rewarded video: a type with no content.
package com.google.android.gms.ads.internal.reward.mediation.client;

public class RewardItemParcel {
}
