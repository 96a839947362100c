package com.ixdeto.ottawacitizen.advertisement;

/**
 * Interface for changing the UI to fit an Advertisement
 */
public interface OnAdStateListener {
	/**
	 * The Advertisement is displayed
	 */
	public void onShowAd();

	/**
	 * The Advertisement is hidden
	 */
	public void onHideAd();

	/**
	 * The Advertisement is finished
	 */
	public void onFinishAd();
}
