// Stand-in for the Google Mobile Ads SDK's mediation extras type (an ad service, not rebuilt).
package com.google.android.gms.ads.mediation;

public interface NetworkExtras {
}
