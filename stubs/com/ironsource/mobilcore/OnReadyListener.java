// Stand-in for the MobileCore ad SDK's OnReadyListener (the real SDK can't be had here): told when
// an ad unit is ready to show. With the stand-in MobileCore no unit ever becomes ready.
package com.ironsource.mobilcore;

public interface OnReadyListener {

	void onReady(MobileCore.AD_UNITS adUnit);
}
