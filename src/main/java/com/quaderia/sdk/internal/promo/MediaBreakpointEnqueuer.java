package com.quaderia.sdk.internal.promo;

import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.task.PromotionClickRequest;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.MediaPromotion;

public final class MediaBreakpointEnqueuer implements Runnable
{
	final Breakpoint breakpoint;
	final String source;
	final PromotionHandler owner;
	final boolean priority;
	final long delay;
	final boolean flag;

	public MediaBreakpointEnqueuer(PromotionHandler owner, Breakpoint breakpoint, long delay, boolean forceDisplay, String source, boolean priority)
	{
		this.owner = owner;
		this.breakpoint = breakpoint;
		this.delay = delay;
		this.flag = forceDisplay;
		this.source = source;
		this.priority = priority;
	}
	@Override
	public final void run()
	{
		// breakpoint.promotion must be a MediaPromotion, or this cast throws. The boolean priority
		// selects the media overload of the click request.
		PromotionClickRequest r3 = new PromotionClickRequest(breakpoint.name, (MediaPromotion) breakpoint.promotion, breakpoint.cached, delay, flag, source, priority);
		RequestQueue.getInstance().enqueue(r3);
	}

}
