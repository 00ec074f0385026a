package com.telsano.http;

/**
 * Defines methods to send event notification about a request.
 */
public interface RequestCallback<TIn, TOut> {

	/**
	 * It is called before the request starts.
	 */
	void onPreExecute();

	/**
	 * It is called when the operation completes.
	 * @param result An instance of {@link HttpResult}.
	 */
	void completed(HttpResult<TIn, TOut> result);

	/**
	 * It is called if the operation was cancelled.
	 * @param result An instance of {@link HttpResult}.
	 */
	void cancelled(HttpResult<TIn, TOut> result);

	/**
	 * It is invoked when the download progress changes.
	 * @param bytes The number of downloaded bytes.
	 * @param total The total number of bytes.
	 */
	void downloadProgressed(long bytes, long total);

	/**
	 * It is invoked when the upload progress changes.
	 * @param bytes The number of uploaded bytes.
	 * @param total The total number of bytes.
	 */
	void uploadProgressed(long bytes, long total);

	/**
	 * Indicates whether the {@link #downloadProgressed(long, long)} can be called.
	 * @return <tt>true</tt> if the {@link #downloadProgressed(long, long)} can be called, <tt>false</tt> otherwise.
	 */
	boolean canCallDownloadProgressed();

	/**
	 * Indicates whether the {@link #uploadProgressed(long, long)} can be called.
	 * @return <tt>true</tt> if the {@link #uploadProgressed(long, long)} can be called, <tt>false</tt> otherwise.
	 */
	boolean canCallUploadProgressed();
}
