package com.quaderia.sdk;

/** Interface for tracking status of the XplodeSdk. */
public interface XplodeListener {

	/** This method will be called when the SDK initialization is finished.
	 * @param success <b>True</b> if success, otherwise <b>false</b>. */
	public void onSDKInitialized(boolean success);

	/** This method is called if the promotion will be presented.
	 * @return <b>true</b> to proceed with promotion, otherwise <b>false</b> */
	public boolean onPromotionPresent(String event);

    /** This method is called if the promotion fail to show.
	 * */
	public void onPromotionPresentFailed(String event);

    /** This method is called if the promotion was cancelled.
	 * */
	public void onPromotionPresentCancelled(String event);
	
    /** This method is called if the promotion was closed.
	 * */
	public void onPromotionClosed(String event);
}
