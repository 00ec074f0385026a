package com.telsano.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.message.BasicNameValuePair;

import lombok.SneakyThrows;

/**
 * Represents a request.
 */
public final class ApiRequest<T> {

	/**
	 * Contains request method GET, POST, PUT or DELETE.
	 */
	private final String method;
	/**
	 * Contains charset name or type.
	 */
	private String charset = Consts.UTF_8.name();
	/**
	 * Request url or path.
	 */
	private String url = "";
	/**
	 * An instance of {@link java.util.List}.
	 */
	private List<String> pathSegments;
	/**
	 * An instance of {@link java.util.List}.
	 */
	private List<NameValuePair> queryParams = null;
	/**
	 * An instance of {@link RequestBody}.
	 */
	private RequestBody<T> body = null;
	/**
	 * An instance of {@link HttpEntity}.
	 */
	private HttpEntity entity = null;
	/**
	 * An instance of {@link org.apache.http.client.config.RequestConfig}.
	 */
	private RequestConfig requestConfig = null;

	/**
	 * Initializes a new instance of the ApiRequest class.
	 * @param method Contains request method GET, POST, PUT or DELETE.
	 * @param body An instance of {@link RequestBody}.
	 */
	private ApiRequest(String method, RequestBody<T> body) {
		// Only post and put supply a body. get and delete leave it null, so they are sent without
		// an entity.
		this.method = method;
		this.body = body;
	}

	/**
	 * Initializes a new instance of the ApiRequest class.
	 * @param method Contains request method GET, POST, PUT or DELETE.
	 */
	private ApiRequest(String method) {
		this(method, null);
	}

	/**
	 * Creates a GET request.
	 * @return Returns an instance of {@link ApiRequest}.
	 */
	public static final ApiRequest<Void> get() {
		return new ApiRequest<Void>(HttpGet.METHOD_NAME);
	}

	/**
	 * Creates a POST request.
	 * @return Returns an instance of {@link ApiRequest}.
	 */
	public static final <T> ApiRequest<T> post(RequestBody<T> body) {
		return new ApiRequest<T>(HttpPost.METHOD_NAME, body);
	}

	/**
	 * Creates a PUT request.
	 * @return Returns an instance of {@link ApiRequest}.
	 */
	public static final <T> ApiRequest<T> put(RequestBody<T> body) {
		return new ApiRequest<T>(HttpPut.METHOD_NAME, body);
	}

	/**
	 * Creates a DELETE request.
	 * @return Returns an instance of {@link ApiRequest}.
	 */
	public static final ApiRequest<Void> delete() {
		return new ApiRequest<Void>(HttpDelete.METHOD_NAME);
	}

	/**
	 * Builds the url according to the path segments.
	 * @return A string url.
	 */
	final String buildUrl() {
		// Segments are joined raw here, while build URL-encodes them, so this string can differ
		// from the URI actually sent.
		String path;
		if (pathSegments == null || pathSegments.isEmpty()) {
			path = url;
		} else {
			StringBuilder builder = new StringBuilder(url);
			for (String segment : pathSegments) {
				if (segment != null) {
					builder.append('/').append(segment);
				}
			}

			path = builder.toString();
		}

		return path;
	}

	/**
	 * Gets the content of the request body.
	 * @return The body content, or {@code null} if there is no body.
	 */
	final T getBodyValue() {
		return body != null ? body.getContent() : null;
	}

	/**
	 * Gets the {@link HttpEntity}.
	 * @return The request body.
	 */
	final HttpEntity getEntity() {
		return entity;
	}

	/**
	 * Sets the request url.
	 * @param value Request url as a string.
	 * @return The current instance.
	 */
	public final ApiRequest<T> setUrl(String value) {
		// Null becomes an empty string, so later appends never see null.
		url = value == null ? "" : value;
		return this;
	}

	/**
	 * Adds the specified values to the path segments of the URL.
	 * @param path Path segment of the URL.
	 */
	private final void addPathSegments(String... path) {
		if (pathSegments == null) {
			pathSegments = new ArrayList<String>();
		}

		for (String item : path) {
			if (item != null && item.length() > 0) {
				// Splits on runs of '/' or on each '+': "a//b+c" adds a, b and c as three
				// segments.
				Collections.addAll(pathSegments, item.split("/+|\\+"));
			}
		}
	}

	/**
	 * Sets the path segments of the URL. Multiple path segments are seperated with '/' or '+'.
	 * @param value Path segment of the URL.
	 * @return The current instance.
	 */
	public final ApiRequest<T> setPathSegments(String... value) {
		// Null or no arguments clears the segments; otherwise they replace the existing ones.
		if (value != null && value.length > 0) {
			if (pathSegments != null) {
				pathSegments.clear();
			}

			addPathSegments(value);
		} else {
			pathSegments = null;
		}

		return this;
	}

	/**
	 * Sets the URL and path segments of the request.
	 * @param url Request URL.
	 * @param pathSegments Path segments of the URL.
	 * @return The current instance.
	 */
	public final ApiRequest<T> setPath(String url, String... pathSegments) {
		return this.setUrl(url).setPathSegments(pathSegments);
	}

	/**
	 * Adds a query parameter to the request.
	 * @param paramName Name of the parameter.
	 * @param paramValue Value of the parameter.
	 * @return The current instance.
	 */
	public final ApiRequest<T> addQueryParam(String paramName, String paramValue) {
		if (queryParams == null) {
			queryParams = new ArrayList<NameValuePair>();
		}

		// Repeated names are kept as separate pairs in insertion order.
		queryParams.add(new BasicNameValuePair(paramName, paramValue));
		return this;
	}

	/**
	 * @param requestConfig Request configuration
	 * @return The current instance.
	 */
	public ApiRequest<T> setRequestConfig(RequestConfig requestConfig) {
		this.requestConfig = requestConfig;
		return this;
	}

	/**
	 * Builds the request by setting time out, URL, entity and request method parameters.
	 * @param callback Callback method of the request.
	 * @return An instance of {@link HttpUriRequest}.
	 */
	@SneakyThrows
	public final HttpUriRequest build(RequestCallback<T, ?> callback) {
		// Each call rebuilds the URL and the entity from the current state, so the request can be
		// changed and built again.
		StringBuilder url2 = new StringBuilder(url);
		if (pathSegments != null && !pathSegments.isEmpty()) {
			for (String segment : pathSegments) {
				if (segment != null) {
					// Each segment is encoded on its own, so a '/' or '?' inside a segment cannot
					// change the URL structure.
					url2.append('/').append(URLEncoder.encode(segment, charset).replace("+", "%20"));
				}
			}
		}

		if (queryParams != null && !queryParams.isEmpty()) {
			String params = URLEncodedUtils.format(queryParams, charset);
			int index = url.lastIndexOf('?');
			url2.append(index < 0 ? '?' : '&').append(params);
		}

		URI requestUri = URI.create(url2.toString());
		// Kept in a field because ApiClient reads it through getEntity after this call.
		entity = this.body == null ? null : body.toHttpEntity();
		// Wrapped only when the callback asks for upload progress.
		if (entity != null && callback != null && callback.canCallUploadProgressed()) {
			entity = new UploadProgressEntity(entity, callback);
		}

		// A null requestConfig leaves the client defaults in effect.
		return RequestBuilder.create(method).setUri(requestUri).setEntity(entity).setConfig(requestConfig).build();
	}

	private static final class UploadProgressEntity extends HttpEntityWrapper {

		private final RequestCallback<?, ?> listener;

		public UploadProgressEntity(HttpEntity entity, RequestCallback<?, ?> listener) {
			super(entity);
			this.listener = listener;
		}

		@Override
		public void writeTo(OutputStream outstream) throws IOException {
			OutputStream stream = outstream;
			// Avoids counting twice if writeTo receives a stream that already reports progress.
			if (!(stream instanceof ProgressOutputStream)) {
				// getContentLength may be -1 for an unknown length, and it is passed on unchanged
				// as the total.
				stream = new ProgressOutputStream(stream, listener, getContentLength());
			}

			wrappedEntity.writeTo(stream);
		}

		private static final class ProgressOutputStream extends FilterOutputStream {

			private final RequestCallback<?, ?> listener;

			private long bytesWritten;

			private long totalBytes;

			ProgressOutputStream(OutputStream out, RequestCallback<?, ?> listener, long totalBytes) {
				super(out);
				this.listener = listener;
				bytesWritten = 0;
				this.totalBytes = totalBytes;
			}

			/**
			 * Overridden so a block is forwarded in one call. FilterOutputStream's default would
			 * push it through write(int) one byte at a time.
			 */
			public void write(byte[] buffer, int offset, int length) throws IOException {
				out.write(buffer, offset, length);
				this.bytesWritten += length;
				// Called on the sending thread after each write. The count starts at zero for each
				// wrapped stream.
				listener.uploadProgressed(this.bytesWritten, this.totalBytes);
			}

			public void write(int oneByte) throws IOException {
				out.write(oneByte);
				bytesWritten++;
				listener.uploadProgressed(this.bytesWritten, this.totalBytes);
			}
		}
	}
}
