/*
 * Builds and queues one multi-breakpoint promotion load; PromotionHandler.loadMultiPromotions
 * posts it. It uses the owner's pendingRequests map so that it does not ask again for breakpoints
 * an earlier multi request already covers.
 */
package com.quaderia.sdk.internal.promo;

import android.content.Context;

import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.task.LoadMultiPromotionRequest;
import com.quaderia.sdk.internal.utils.ServerConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class MultiPromotionRequester implements Runnable {
	final Map map;
	final Context context;
	final PromotionHandler owner;

	MultiPromotionRequester(PromotionHandler owner, Map map, Context context) {
		this.owner = owner;
		this.map = map;
		this.context = context;
	}

	@Override
	public final void run() {
		Map jobs = null;
		if (map != null) {
			Map breakpoints = map;
			@SuppressWarnings("rawtypes")
			Map pendingRequests = owner.pendingRequests;
			jobs = new HashMap();
			// While an entry under "load_multi_promotion" is pending, jobs stays empty and no
			// request is sent.
			if (!pendingRequests.containsKey("load_multi_promotion")) {
				Iterator i = breakpoints.entrySet().iterator();
				while (i.hasNext()) {
					Map.Entry e = (Map.Entry) i.next();
					// For example, if {a, b} is asked for while a pending multi request already
					// holds a, only b goes into jobs.
					if (!PromotionHandler.containsBreakpoint((String) e.getKey(), pendingRequests)) {
						jobs.put(e.getKey(), e.getValue());
					}
				}
			}
		}
		// A null map still sends a request with null breakpoints, while a map whose entries were
		// all filtered out sends nothing.
		if (jobs == null || jobs.size() != 0) {
			LoadMultiPromotionRequest r = new LoadMultiPromotionRequest(ServerConfig.getInstance().baseUrl, context, jobs);
			// recorded before it is queued: a quick answer removes the entry, so it must be there
			owner.pendingRequests.put(r.getCacheKey(), r);
			RequestQueue.getInstance().enqueue(r);
		}
	}
}
