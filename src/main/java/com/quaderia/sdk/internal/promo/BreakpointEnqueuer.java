package com.quaderia.sdk.internal.promo;

import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.task.PromotionClickRequest;
import com.quaderia.sdk.internal.promo.model.Breakpoint;

final class BreakpointEnqueuer implements Runnable
{
	final Breakpoint breakpoint;
	final String source;
	final PromotionHandler owner;
	final int priority;
	final long delay;
	final boolean flag;

	BreakpointEnqueuer(PromotionHandler owner, Breakpoint breakpoint, long delay, boolean forceDisplay, String source, int priority)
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
		// The name, promotion and cached flag are read when run executes, not when the task was
		// posted, so changes made in between are picked up.
		PromotionClickRequest r3 = new PromotionClickRequest(breakpoint.name, breakpoint.promotion, breakpoint.cached, delay, flag, source, priority);
		RequestQueue.getInstance().enqueue(r3);
	}

}
