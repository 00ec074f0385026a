/*
 * FutureTask around a RequestTask that reports the finished HttpResult to an optional
 * RequestCallback. cancel marks the request as cancelled in both the future and the task before it
 * cancels the future. done then routes the outcome to either completed or cancelled.
 */
package com.telsano.http;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class RequestFuture<TIn, TOut> extends FutureTask<HttpResult<TIn, TOut>> {
	private final RequestTask<TIn, TOut> task;
	private final RequestCallback<TIn, TOut> listener;

	private final AtomicBoolean cancelRequested = new AtomicBoolean();

	RequestFuture(RequestTask<TIn, TOut> task, RequestCallback<TIn, TOut> listener) {
		super(task);
		this.task = task;
		this.listener = listener;
	}

	@Override
	protected void done() {
		// done runs once the future has left its running state, so get returns at once here.
		if (listener != null) {
			try {
				HttpResult<TIn, TOut> result = get();
				// True when cancel was called but the task still returned a result, as when cancel
				// races with completion. The real result is then delivered as cancelled.
				if (cancelRequested.get()) {
					result.setCancelled(true);
					listener.cancelled(result);
				} else {
					result.setCancelled(false);
					listener.completed(result);
				}
			} catch (InterruptedException e) {
				// The task threw, for example RequestTask's IllegalStateException after an early
				// cancel. The trace is printed and the listener is not called.
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			} catch (CancellationException e) {
				// cancel() ended the future before the task handed back a result, so the listener
				// gets an empty result marked cancelled.
				HttpResult<TIn, TOut> result = new HttpResult<TIn, TOut>();
				result.setCancelled(true);
				listener.cancelled(result);
			}
		}
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		// Set before super.cancel, because super.cancel runs done on this thread and done must
		// already see the request as cancelled.
		this.cancelRequested.set(true);
		this.task.cancel(mayInterruptIfRunning);
		return super.cancel(mayInterruptIfRunning);
	}
}
