package com.telsano.http;

import java.io.InputStream;
import java.nio.charset.CodingErrorAction;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.annotation.Contract;
import org.apache.http.annotation.ThreadingBehavior;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.DateUtils;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.config.MessageConstraints;
import org.apache.http.config.SocketConfig;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.StandardHttpRequestRetryHandler;
import org.apache.http.util.Args;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.reflect.TypeToken;
import com.telsano.util.TaskExecutor;

/**
 * Represents an API client.
 */
@Contract(threading = ThreadingBehavior.SAFE)
public class ApiClient {

	/**
	 * The default request configuration.
	 */
	private final RequestConfig requestConfig;
	/**
	 * An instance of {@link CloseableHttpClient}.
	 */
	private final CloseableHttpClient httpClient;

	/**
	 * Gets the dispatcher that is responsible for scheduling requests.
	 * @return The dispatcher.
	 */
	public final TaskDispatcher getDispatcher() {
		// Every ApiClient shares this one dispatcher; the holder class creates it on the first
		// call, not when ApiClient is loaded.
		return ExecutorHolder.dispatcher;
	}

	/**
	 * Initializes a new instance of the ApiClient class.
	 * @param userAgent User-Agent for Http Request
	 */
	public ApiClient(String userAgent) {
		// A blank User-Agent fails here, before any configuration is built.
		Args.notBlank(userAgent, "userAgent");
		// The protected factory methods below run inside this constructor, so a subclass override
		// runs before the subclass's own fields are assigned and must not read them. The request
		// config is kept so copyRequestConfig can start from the same defaults.
		requestConfig = createRequestConfig();
		httpClient = HttpClients.custom()
				.setUserAgent(userAgent)
				.setRetryHandler(createRetryHandler())
				.setMaxConnPerRoute(getMaxConnectionsPerRoute())
				.setMaxConnTotal(getMaxConnectionsTotal())
				.setDefaultSocketConfig(createSocketConfig())
				.setDefaultConnectionConfig(createConnectionConfig())
				.setDefaultRequestConfig(requestConfig)
				.build();

	}

	/**
	 * Copy request configuration
	 * @return a builder to create a new {@code RequestConfig}
	 */
	public RequestConfig.Builder copyRequestConfig() {
		// A config set through ApiRequest.setRequestConfig replaces the client default as a whole,
		// so start from this copy when only some settings should change.
		return RequestConfig.copy(requestConfig);
	}

	/**
	 * Executes the specified request synchronously.
	 * @param request A request to be submitted.
	 * @param typeToken Type parameter of the content.
	 * @param <TIn> Type of the input value.
	 * @param <TOut> Type of the output value.
	 * @return An instance of {@link HttpResult}.
	 */
	public final <TIn, TOut> HttpResult<TIn, TOut> execute(ApiRequest<TIn> request, TypeToken<TOut> typeToken) {
		// The synchronous form passes no callback and no cancel flag. A null flag never counts as
		// cancelled, so the request runs to the end on the calling thread.
		return execute(request, typeToken, null, null);
	}

	/**
	 * Executes the specified request asynchronously.
	 * @param request A request to be submitted.
	 * @param typeToken Type parameter of the content.
	 * @param callback Callback method for the request.
	 * @param <TIn> Type of the input value.
	 * @param <TOut> Type of the output value.
	 * @return An instance of {@link RequestFuture}.
	 */
	public final <TIn, TOut> RequestFuture<TIn, TOut> execute(ApiRequest<TIn> request, TypeToken<TOut> typeToken, RequestCallback<TIn, TOut> callback) {
		// onPreExecute runs on the calling thread before the task is handed to the executor. The
		// outcome arrives through the returned future and the callback.
		return getDispatcher().submit(this, request, typeToken, callback);
	}

	/**
	 * Executes the specified request.
	 * @param request A request to be submitted.
	 * @param typeToken Type parameter of the content.
	 * @param callback Callback method of the request.
	 * @param cancelled Indicates whether the task should cancelled or not.
	 * @param <TIn> Type of the input value.
	 * @param <TOut> Type of the output value.
	 * @return An instance of {@link HttpResult}.
	 */
	final <TIn, TOut> HttpResult<TIn, TOut> execute(ApiRequest<TIn> request, TypeToken<TOut> typeToken, RequestCallback<TIn, TOut> callback, AtomicBoolean cancelled) {
		// Failures and cancellation are recorded on the result rather than thrown, so callers must
		// check its error.
		HttpResult<TIn, TOut> result = new HttpResult<TIn, TOut>();
		HttpUriRequest httpRequest = buildRequest(cancelled, result, request, callback);
		// A null request means building failed or the task was cancelled. The error is already on
		// the result, so nothing is sent.
		if (httpRequest != null) {
			performRequest(cancelled, result, httpClient, httpRequest, typeToken, callback);
		}

		return result;
	}

	/**
	 * Builds a HTTP request.
	 * @param cancelled Indicates whether the task should cancelled or not.
	 * @param result An instance of {@link HttpResult}.
	 * @param apiRequest A request to be built.
	 * @param callback Callback method of the request.
	 * @param <TIn> Type of the input value.
	 * @param <TOut> Type of the output value.
	 * @return An instance of {@link org.apache.http.client.methods.HttpUriRequest}.
	 */
	private static final <TIn, TOut> HttpUriRequest buildRequest(AtomicBoolean cancelled, HttpResult<TIn, TOut> result, ApiRequest<TIn> apiRequest, RequestCallback<TIn, TOut> callback) {
		// Cancellation is checked before building, again once the request exists, and once more
		// before it is handed back. The later checks also abort the built request.
		HttpUriRequest httpRequest = null;
		try {
			if (!abortIfCancelled(cancelled, result, null)) {
				// build also creates the body entity, so getEntity is read only after this call.
				HttpUriRequest builtRequest = apiRequest.build(callback);
				result.setRequestLine(builtRequest.getRequestLine());
				HttpEntity entity = apiRequest.getEntity();
				if (entity != null) {
					if (abortIfCancelled(cancelled, result, builtRequest)) {
						return null;
					}
					result.setRequest(apiRequest.getBodyValue());
					result.setRequestEntityClass(entity.getClass().getName());
					ContentType requestContentType = ContentType.get(entity);
					result.setContentType(requestContentType);
					result.setRequestContentLength(entity.getContentLength());
				}

				if (!abortIfCancelled(cancelled, result, builtRequest)) {
					httpRequest = builtRequest;
				}
			}
		} catch (Exception cause) {
			// Any failure while building, including body serialization or an invalid URI, ends
			// here and leaves the returned request null.
			result.setError(new Error("Failed to construct the request.", cause));
			result.setSuccess(false);
		}

		return httpRequest;
	}

	/**
	 * Executes the specified request.
	 * @param cancelled Indicates whether the task should cancelled or not.
	 * @param result An instance of {@link HttpResult}.
	 * @param httpClient A lower-level HTTP interface.
	 * @param httpRequest A HTTP request to be executed.
	 * @param typeToken Type parameter of the content.
	 * @param callback Callback method of the request.
	 * @param <TOut> Type of the output value.
	 */
	private static final <TOut> void performRequest(AtomicBoolean cancelled, HttpResult<?, TOut> result, CloseableHttpClient httpClient, HttpUriRequest httpRequest, TypeToken<TOut> typeToken, RequestCallback<?, TOut> callback) {
		try {
			// Checked again just before sending, so a cancel that arrives after building still
			// stops the send.
			if (!abortIfCancelled(cancelled, result, httpRequest)) {
				httpClient.execute(httpRequest, createResponseHandler(cancelled, result, httpRequest, typeToken, callback));
			}
		} catch (Exception cause) {
			result.setError(new Error("Failed to execute the request.", cause));
			result.setSuccess(false);
		}
	}

	/**
	 * Creates a new response handler.
	 * @param cancelled Indicates whether the task should cancelled or not.
	 * @param result An instance of {@link HttpResult}.
	 * @param httpRequest A HTTP request to be executed.
	 * @param typeToken Type parameter of the content.
	 * @param callback Callback method of the request.
	 * @param <TOut> Type of the output value.
	 * @return An instance of {@link org.apache.http.client.ResponseHandler}.
	 */
	private static final <TOut> ResponseHandler<Void> createResponseHandler(AtomicBoolean cancelled, HttpResult<?, TOut> result, HttpUriRequest httpRequest, TypeToken<TOut> typeToken, RequestCallback<?, TOut> callback) {
		// The handler returns null and puts every outcome into result. Each exception is caught
		// inside, so a parse failure is recorded instead of escaping from httpClient.execute.
		return new ResponseHandler<Void>() {

			@Override
			public Void handleResponse(HttpResponse response) {
				return parseResponse(response);
			}

			public Void parseResponse(HttpResponse response) {
				try {
					// A cancel that arrives while waiting for the response aborts the request here
					// and skips parsing.
					if (!abortIfCancelled(cancelled, result, httpRequest)) {
						Header dateHeader = response.getFirstHeader("Date");
						if (dateHeader != null) {
							// An unparseable Date header gives null rather than an exception.
							result.setDate(DateUtils.parseDate(dateHeader.getValue()));
						}

						StatusLine statusLine = response.getStatusLine();
						result.setStatusLine(statusLine);
						// Success means 2xx. It decides below whether a JSON body is decoded into
						// TOut or wrapped as ApiError.
						boolean successStatus = isSuccessStatus(statusLine.getStatusCode());
						result.setSuccess(successStatus);

						HttpEntity entity = response.getEntity();
						if (entity != null) {
							result.setResponseEntityClass(entity.getClass().getName());
							ContentType responseType = ContentType.get(entity);
							result.setResponseType(responseType);
							long contentLength = entity.getContentLength();
							result.setContentLength(contentLength);
							// Only a positive declared length is read. An empty body or an unknown
							// length (-1, as with chunked responses) leaves text, data and body
							// unset.
							if (contentLength > 0 && !abortIfCancelled(cancelled, result, httpRequest)) {
								if (responseType != null) {
									String mimeType = responseType.getMimeType();
									if (mimeType != null) {
										// Locale.US keeps the lowercase mapping independent of the
										// device locale, so the exact comparisons below still
										// match.
										mimeType = mimeType.toLowerCase(Locale.US);
										if (mimeType.startsWith("text/")) {
											result.setText(EntityUtils.toString(entity));
											// Nulling the entity marks the body as consumed, so
											// the raw-bytes fallback below skips it.
											entity = null;
										} else if (mimeType.equals("application/json")) {
											String json = EntityUtils.toString(entity);
											result.setText(json);
											// Only 2xx bodies are decoded into TOut. A missing
											// token then throws, and the outer catch records it.
											if (successStatus) {
												Args.notNull(typeToken, "typeToken");
												// When the token's raw type is JSONObject, the body is
												// kept as an org.json object instead of going
												// through RequestBody.fromJsonString.
												if (typeToken.getRawType() == JSONObject.class) {
													try {
														TOut data = (TOut) new JSONObject(json);
														result.setData(data);
													} catch (JSONException cause) {
														result.setError(new Error("Failed to parse the JSON object.", cause));
													}
												} else {
													TOut data = RequestBody.fromJsonString(json, typeToken);
													result.setData(data);
												}
											} else {
												try {
													// Error responses are wrapped as ApiError. A body
													// that is not a JSON object is recorded as an error,
													// and the raw text is still kept.
													result.setApiError(new ApiError(new JSONObject(json)));
												} catch (JSONException cause) {
													result.setError(new Error("Failed to parse the JSON error.", cause));
												}
											}
											entity = null;
										} else if (mimeType.equals("application/jsonex")) {
											byte[] content = EntityUtils.toByteArray(entity);
											result.setBody(content);
											Args.notNull(typeToken, "typeToken");
											TOut data = RequestBody.decodeBinary(content, (responseType.getCharset() != null ? responseType.getCharset() : Consts.UTF_8).name(), typeToken);
											// decodeBinary reports any malformed or truncated
											// input as null.
											if (data != null) {
												result.setData(data);
											} else {
												result.setSuccess(false);
												result.setError(new Error("Failed to parse the JSON object because of bad format."));
											}

											entity = null;
										}
									}
								}

								// Any other type, or a missing content type, is stored as raw
								// bytes.
								if (entity != null && !abortIfCancelled(cancelled, result,
										httpRequest)) {
									if (callback != null && callback.canCallDownloadProgressed()) {
										// Progress is reported after every chunk of at most 1024
										// bytes, as a running total against the declared length.
										// For example, 2500 bytes report 1024, 2048 and then 2500.
										byte[] tmp = new byte[1024];
										int l;
										long t = 0;
										InputStream instream = entity.getContent();
										try {
											ByteArrayBuffer buffer = new ByteArrayBuffer((int) contentLength);
											while ((l = instream.read(tmp)) != -1) {
												buffer.append(tmp, 0, l);
												t += l;
												callback.downloadProgressed(t, contentLength);
											}
											result.setBody(buffer.toByteArray());
										} finally {
											// Closing in finally releases the content stream even
											// when the callback throws.
											instream.close();
										}
									} else {
										byte[] buffer = EntityUtils.toByteArray(entity);
										result.setBody(buffer);
									}
								}
							}
						}
					}
				} catch (Exception cause) {
					// This catch covers I/O, parsing and the typeToken checks above.
					result.setError(new Error("Failed to parse the response.", cause));
					result.setSuccess(false);
				}

				return null;
			}
		};
	}

	/**
	 * Aborts the specified request if the cancelled is <tt>true</tt>.
	 * @param cancelled Indicates whether the task should cancelled or not.
	 * @param result An instance of {@link HttpResult}.
	 * @param request A HTTP request to be aborted.
	 * @return <tt>true</tt> if the request has been aborted, <tt>false</tt> otherwise.
	 */
	private static final boolean abortIfCancelled(AtomicBoolean cancelled, HttpResult<?, ?> result, HttpUriRequest request) {
		// A null flag, as passed by the synchronous execute, never counts as cancelled.
		boolean cancelledFlag = cancelled != null && cancelled.get();
		if (cancelledFlag) {
			result.setSuccess(false);
			result.setError(new Error("The task was cancelled."));
			// The error is recorded first, then the request is aborted. The request is null when
			// the task is cancelled before anything has been built.
			if (request != null) {
				request.abort();
			}
		}

		return cancelledFlag;
	}

	/**
	 * Indicates whether the request was successful or not.
	 * @param statusCode HTTP status code.
	 * @return <tt>true</tt> if the request was successful, <tt>false</tt> otherwise.
	 */
	private static final boolean isSuccessStatus(int statusCode) {
		// SC_MULTIPLE_CHOICES is 300, so this accepts 200 through 299.
		return statusCode >= HttpStatus.SC_OK && statusCode < HttpStatus.SC_MULTIPLE_CHOICES;
	}

	/**
	 * Gets the maximum number of maximum connections per route. Default is 10.
	 * @return An integer.
	 */
	protected int getMaxConnectionsPerRoute() {
		// Read once by the constructor. Overriding it changes only clients created afterwards.
		return 10;
	}

	/**
	 * Gets the maximum number of maximum connections in total. Default is 100.
	 * @return An integer.
	 */
	protected int getMaxConnectionsTotal() {
		return 100;
	}

	/**
	 * Creates an instance of the default implementation of the {@link org.apache.http.client.HttpRequestRetryHandler}.
	 * @return An instance of {@link org.apache.http.client.HttpRequestRetryHandler}.
	 */
	protected HttpRequestRetryHandler createRetryHandler() {
		// Retries a failed request up to 5 times. Passing true allows a retry even after the
		// request was sent, which this handler applies to idempotent methods such as GET, PUT and
		// DELETE, not POST.
		return new StandardHttpRequestRetryHandler(5, true);
	}

	/**
	 * Creates an instance of the {@link org.apache.http.config.SocketConfig}. Default is {@code SocketConfig.custom().setTcpNoDelay(true).build()}.
	 * @return An instance of {@link org.apache.http.config.SocketConfig}.
	 */
	protected SocketConfig createSocketConfig() {
		// Disabling Nagle's algorithm sends small requests without waiting to coalesce them.
		return SocketConfig.custom().setTcpNoDelay(true).build();
	}

	/**
	 * Creates an instance of the {@link org.apache.http.config.ConnectionConfig}. Default is {@code ConnectionConfig.custom().setMalformedInputAction(CodingErrorAction.IGNORE).setUnmappableInputAction(CodingErrorAction.IGNORE).setCharset(Consts.UTF_8).setMessageConstraints(messageConstraints).build()}.
	 * @return An instance of {@link org.apache.http.config.ConnectionConfig}.
	 */
	protected ConnectionConfig createConnectionConfig() {
		// A response with more than 200 headers, or a header line longer than 2000 characters,
		// fails to parse.
		MessageConstraints messageConstraints = MessageConstraints.custom().setMaxHeaderCount(200).setMaxLineLength(2000).build();
		// Header bytes that are not valid UTF-8 are dropped instead of failing the response.
		return ConnectionConfig.custom()
				.setMalformedInputAction(CodingErrorAction.IGNORE)
				.setUnmappableInputAction(CodingErrorAction.IGNORE)
				.setCharset(Consts.UTF_8)
				.setMessageConstraints(messageConstraints)
				.build();
	}

	/**
	 * Creates an instance of the {@link org.apache.http.client.config.RequestConfig}. The default values are set as follows: {@code RequestConfig.custom().setConnectionRequestTimeout(5000).setConnectTimeout(8000).setSocketTimeout(5000).build()}.
	 * @return An instance of {@link org.apache.http.client.config.RequestConfig}.
	 */
	protected RequestConfig createRequestConfig() {
		// All values are milliseconds: 5 s to lease a pooled connection, 8 s to connect, and 5 s
		// of socket inactivity while reading.
		return RequestConfig.custom()
				.setConnectionRequestTimeout(5000)
				.setConnectTimeout(8000)
				.setSocketTimeout(5000)
				.build();
	}

	/**
	 * Holder idiom: the shared dispatcher and its executor are created on the first getDispatcher
	 * call, and JVM class initialisation makes that creation thread-safe.
	 */
	private static final class ExecutorHolder {

		/**
		 * Schedules the requests.
		 */
		private static final TaskDispatcher dispatcher = new TaskDispatcher(TaskExecutor.executor);
	}
}
