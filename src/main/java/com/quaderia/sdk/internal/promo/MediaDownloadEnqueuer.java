/*
 * Wraps the creation of a MediaDownloadTask in a Runnable, so the task is built, announced and
 * queued on whichever thread runs it; the constructor only stores values. Every run creates a new
 * task with the same attempt number, so a retry needs a new enqueuer.
 */
package com.quaderia.sdk.internal.promo;

import android.content.Context;

import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.events.promotion.MediaDownloadRequestEnqueuedEvent;
import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.task.MediaDownloadTask;

import java.lang.ref.WeakReference;

/**
 * Hands a video download to the request queue. The enqueued event goes out first, so the request
 * is pending under its url before it can finish.
 */
final class MediaDownloadEnqueuer implements Runnable
{
	/**
	 * Weak, so a queued download does not keep the context alive; the task receives this same
	 * reference.
	 */
	final WeakReference<Context> contextRef;
	final int attempt;
	final String breakpointName;
	final String url;

	MediaDownloadEnqueuer(WeakReference<Context> contextRef, int attempt, String breakpointName, String url)
	{
		this.contextRef = contextRef;
		this.attempt = attempt;
		this.breakpointName = breakpointName;
		this.url = url;
	}

	@Override
	public final void run()
	{
		MediaDownloadTask request = new MediaDownloadTask(contextRef, attempt, breakpointName, url);
		EventBusHolder.getBus().post(new MediaDownloadRequestEnqueuedEvent(request));
		RequestQueue.getInstance().enqueue(request);
	}
}
