/*
 * Defers a click report that carries a position. On run it builds a PromotionClickRequest through
 * the position overload from the breakpoint's current fields and enqueues it on the RequestQueue
 * singleton. Each run enqueues one more request.
 */
package com.quaderia.sdk.internal.promo;

import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.task.PromotionClickRequest;
import com.quaderia.sdk.internal.promo.model.Breakpoint;

final class PositionClickRequestEnqueuer implements Runnable
{
	final Breakpoint breakpoint;
	final String tracking;
	final PromotionHandler owner;
	/**
	 * Passed through as is; it is not checked against any list in the promotion.
	 */
	final int position;
	final long presentedTime;
	final boolean installed;

	PositionClickRequestEnqueuer(PromotionHandler owner, Breakpoint breakpoint, long presentedTime, boolean installed, String tracking, int position)
	{
		this.owner = owner;
		this.breakpoint = breakpoint;
		this.presentedTime = presentedTime;
		this.installed = installed;
		this.tracking = tracking;
		this.position = position;
	}
	@Override
	public final void run()
	{
		// The name, promotion and cached flag are read when run executes, not when the task was
		// posted, so changes made in between are picked up.
		RequestQueue.getInstance().enqueue(new PromotionClickRequest(breakpoint.name, breakpoint.promotion, breakpoint.cached, presentedTime, installed, tracking, position));
	}

}
