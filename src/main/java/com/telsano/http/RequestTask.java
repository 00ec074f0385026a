/*
 * Callable that runs one ApiRequest through ApiClient.execute while keeping the ClientStats
 * counters. On start, scheduled is decremented and active incremented. The outcome is recorded as
 * a success or a failure. A finally block records requests and tasks and decrements active. cancel
 * only sets flags: execute checks one before starting and passes the other to the engine.
 */
package com.telsano.http;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

final class RequestTask<TIn, TOut> implements Callable {
	private final AtomicBoolean cancelled = new AtomicBoolean(false);
	private final AtomicBoolean interruptOnCancel = new AtomicBoolean(false);
	private final ApiClient engine;
	private final ApiRequest<TIn> request;
	private final com.google.gson.reflect.TypeToken<TOut> parser;
	private final RequestCallback<TIn, TOut> listener;
	private final ClientStats stats;
	private final long createdAt = System.currentTimeMillis();
	/**
	 * Both stay -1 until execute runs, and every record call receives startedAt.
	 */
	private long startedAt = -1;
	private long finishedAt = -1;

	@Override
	public Object call() {
		return execute();
	}

	public RequestTask(ApiClient engine, ApiRequest<TIn> request, com.google.gson.reflect.TypeToken<TOut> parser,
	            RequestCallback<TIn, TOut> listener, ClientStats stats) {
		this.engine = engine;
		this.request = request;
		this.parser = parser;
		this.listener = listener;
		this.stats = stats;
	}

	public HttpResult<TIn, TOut> execute() {
		// This check runs before any counter changes, so a task cancelled before it starts leaves
		// the stats untouched, and RequestFuture sees the exception as an ExecutionException.
		if (this.cancelled.get()) {
			throw new IllegalStateException(
					"call has been cancelled for the request " + this.request.buildUrl());
		}
		HttpResult<TIn, TOut> result;
		try {
			this.stats.getScheduledConnections().decrementAndGet();
			this.stats.getActiveConnections().incrementAndGet();
			this.startedAt = System.currentTimeMillis();
			try {
				result = this.engine.execute(this.request, this.parser, this.listener, this.interruptOnCancel);
				this.finishedAt = System.currentTimeMillis();
				// Unboxes a Boolean. A null success throws NullPointerException, which the catch
				// below records as a failure and rethrows.
				if (result.getSuccess())
					this.stats.getSuccessful().record(this.startedAt);
				else
					this.stats.getFailed().record(this.startedAt);
			} catch (Exception ex) {
				this.stats.getFailed().record(this.startedAt);
				this.finishedAt = System.currentTimeMillis();
				throw ex;
			}
		} finally {
			this.stats.getRequests().record(this.startedAt);
			this.stats.getTasks().record(this.startedAt);
			this.stats.getActiveConnections().decrementAndGet();
		}
		return result;
	}

	/**
	 * Only raises flags. The engine holds the same interruptOnCancel AtomicBoolean, so it sees a
	 * later set, and neither flag is ever reset.
	 */
	public void cancel(boolean interrupt) {
		this.cancelled.set(true);
		if (interrupt) this.interruptOnCancel.set(true);
	}
}
