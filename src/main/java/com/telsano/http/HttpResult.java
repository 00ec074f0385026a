/*
 * Value object for one HTTP exchange: the request line, the request object and entity details,
 * then the status, length, body, text, any ApiError, the decoded TOut data and an Error.
 * RequestTask reads getSuccess to choose between recording a success and a failure. RequestFuture
 * sets the cancelled flag just before it passes the result to its RequestCallback.
 */
package com.telsano.http;

import java.util.Date;

import org.apache.http.RequestLine;
import org.apache.http.StatusLine;
import org.apache.http.entity.ContentType;

/**
 * Result of one request. Only com.telsano.http can fill it, through the package-private
 * setters; outside callers can only read it.
 */
public final class HttpResult<TIn, TOut> {
	private RequestLine requestLine = null;
	private TIn request = null;
	private String requestEntityClass = null;
	private ContentType contentType = null;
	/**
	 * Primitive long, so 0 stands both for unset and for an empty entity.
	 */
	private long requestContentLength = 0;
	/**
	 * Boxed, so it stays null until setSuccess is called, and unboxing it before then throws
	 * NullPointerException.
	 */
	private Boolean success;
	private StatusLine statusLine;
	private long contentLength = 0;
	private Date date;
	private String responseEntityClass;
	private ContentType responseType;
	/**
	 * body and text are set by separate calls, and nothing here keeps one derived from the other.
	 */
	private byte[] body;
	private String text;
	private ApiError apiError;
	private TOut data;
	private Error error;

	/**
	 * Set by RequestFuture.done on each path that reaches the listener: true for a cancelled
	 * delivery, false for a completed one.
	 */
	private boolean cancelled = false;

	/**
	 * Package-private, so only com.telsano.http can create one. RequestFuture does so to report a
	 * cancellation that produced no result.
	 */
	HttpResult() {
	}

	public final TIn getRequest() {
		return request;
	}

	public final ContentType getContentType() {
		return contentType;
	}

	public final Boolean getSuccess() {
		return success;
	}

	public final StatusLine getStatusLine() {
		return statusLine;
	}

	public final long getContentLength() {
		return contentLength;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public final byte[] getBody() {
		return body;
	}

	public final String getText() {
		return text;
	}

	public final ApiError getApiError() {
		return apiError;
	}

	public final TOut getData() {
		return data;
	}

	public final Error getError() {
		return error;
	}

	final void setRequestLine(RequestLine requestLine) {
		this.requestLine = requestLine;
	}

	final void setRequest(TIn request) {
		this.request = request;
	}

	final void setRequestEntityClass(String requestEntityClass) {
		this.requestEntityClass = requestEntityClass;
	}

	final void setContentType(ContentType contentType) {
		this.contentType = contentType;
	}

	final void setRequestContentLength(long requestContentLength) {
		this.requestContentLength = requestContentLength;
	}

	final void setSuccess(Boolean success) {
		this.success = success;
	}

	final void setStatusLine(StatusLine statusLine) {
		this.statusLine = statusLine;
	}

	final void setDate(Date date) {
		this.date = date;
	}

	final void setResponseEntityClass(String responseEntityClass) {
		this.responseEntityClass = responseEntityClass;
	}

	final void setResponseType(ContentType responseType) {
		this.responseType = responseType;
	}

	final void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	final void setBody(byte[] body) {
		this.body = body;
	}

	final void setText(String text) {
		this.text = text;
	}

	final void setApiError(ApiError apiError) {
		this.apiError = apiError;
	}

	final void setData(TOut data) {
		this.data = data;
	}

	final void setError(Error error) {
		this.error = error;
	}

	final void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

}
