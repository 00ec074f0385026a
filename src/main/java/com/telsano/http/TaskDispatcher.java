package com.telsano.http;

import java.util.concurrent.Executor;

import org.apache.http.util.Args;

import com.google.gson.reflect.TypeToken;

/**
 * Allows the submission of tasks to a task executor.
 */
public final class TaskDispatcher {
	
	/**
	 * Contains API client stats.
	 */
	private final ClientStats stats;
	
	/**
	 * An instance of {@link Executor}.
	 */
	private Executor executor;
	
	/**
	 * Initializes a new instance of the TaskDispatcher class.
	 * @param executor An instance of {@link Executor}.
	 */
	TaskDispatcher(Executor executor) {
		stats = new ClientStats();
		Args.notNull(executor, "executor");
		this.executor = executor;
	}
	
	/**
	 * Submits the specified request to the task executor.
	 * @param client The API client.
	 * @param request The request to be scheduled.
	 * @param typeToken Type parameter of the content.
	 * @param callback  Callback method of the request.
	 * @param <TIn> Type of the input value.
	 * @param <TOut> Type of the output value.
	 * @return An instance of {@link RequestFuture}.
	 */
	<TIn, TOut> RequestFuture<TIn, TOut> submit(ApiClient client, ApiRequest<TIn> request, TypeToken<TOut> typeToken, RequestCallback<TIn, TOut> callback) {
		// Counted before the task exists, so the scheduled figure includes tasks that have not
		// started yet.
		stats.getScheduledConnections().incrementAndGet();
		RequestTask<TIn, TOut> task = new RequestTask<TIn, TOut>(client, request, typeToken, callback, stats);
		RequestFuture<TIn, TOut> future = new RequestFuture<TIn, TOut>(task, callback);
		// Runs on the calling thread before the task reaches the executor. The callback must not
		// be null here.
		callback.onPreExecute();
		executor.execute(future);
		return future;
	}
}
