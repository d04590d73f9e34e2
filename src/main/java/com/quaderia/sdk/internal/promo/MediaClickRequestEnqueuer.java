/*
 * Defers a click report for a video promotion. On run it reads the breakpoint's name, promotion
 * and cached flag at that moment and enqueues a PromotionClickRequest that also carries whether
 * the video was presented. It differs from ClickRequestEnqueuer only in that flag and in the
 * MediaPromotion cast.
 */
package com.quaderia.sdk.internal.promo;

import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.task.PromotionClickRequest;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.MediaPromotion;

public final class MediaClickRequestEnqueuer implements Runnable
{
	final Breakpoint breakpoint;
	final String tracking;
	final PromotionHandler owner;
	/**
	 * Passed to the request unchanged; it is the argument that distinguishes this overload from
	 * the plain click.
	 */
	final boolean videoPresented;
	final long presentedTime;
	final boolean installed;

	public MediaClickRequestEnqueuer(PromotionHandler owner, Breakpoint breakpoint, long presentedTime, boolean installed, String tracking, boolean videoPresented)
	{
		this.owner = owner;
		this.breakpoint = breakpoint;
		this.presentedTime = presentedTime;
		this.installed = installed;
		this.tracking = tracking;
		this.videoPresented = videoPresented;
	}
	@Override
	public final void run()
	{
		// breakpoint.promotion must be a MediaPromotion, or this cast throws. The boolean videoPresented
		// selects the media overload of the click request.
		RequestQueue.getInstance().enqueue(new PromotionClickRequest(breakpoint.name, (MediaPromotion) breakpoint.promotion, breakpoint.cached, presentedTime, installed, tracking, videoPresented));
	}

}
