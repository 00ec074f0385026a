/*
 * Wraps the warnings endpoints under units/warnings: paged listing in three orders, per-warning
 * image and data downloads, the last-update time, the full list, and uploads of the list and of an
 * image. Each public method builds its request through a private builder and runs it on the
 * singleton ApiClient. The caller gets a RequestFuture back and the result through the callback.
 * Builders hold no state, and each creates a fresh RequestConfig from the client's config builder.
 */
package com.telsano.api;

import com.google.gson.reflect.TypeToken;
import com.telsano.data.ItemDetail;
import com.telsano.data.OrderNumber;
import com.telsano.http.ApiRequest;
import com.telsano.http.BatchResponse;
import com.telsano.http.RequestBody;
import com.telsano.http.RequestCallback;
import com.telsano.http.RequestFuture;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;

public final class WarningApi {
	private static final ApiClient getClient(){
		return ApiClient.getInstance();
	}
	
	private static final ApiRequest<Void> buildWarningsRequest(
			int type,
			int offset,
			int limit){
		RequestConfig requestConfig= getClient().copyRequestConfig().build();
		String path;
		// Maps the sort code to a path segment: 1 gives bytime, 2 bydownloads, 3 byrecommends. Any
		// other value throws IllegalArgumentException out of getWarnings itself, before any
		// request is sent.
		switch(type){
		case 2:
			path="bydownloads";
			break;
		case 1:
			path="bytime";
			break;
		case 3:
			path="byrecommends";
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type + ".");
		}
		// offset and limit go as decimal query strings, e.g. type 1, offset 20, limit 10 asks for
		// the bytime segment with offset=20 and limit=10; their ranges are not checked here.
		return ApiRequest.get().setRequestConfig(requestConfig).setPath(getClient().basePath,"units/warnings",path)
			   .addQueryParam("offset",String.valueOf(offset)).addQueryParam("limit", String.valueOf(limit));
	}
	public static final RequestFuture<Void,BatchResponse<OrderNumber>> getWarnings(
		int type,
		int offset,
		int limit,
		RequestCallback<Void,BatchResponse<OrderNumber>> callback){
		return 
			getClient().execute(
				buildWarningsRequest(type,offset,limit),
			    new TypeToken<BatchResponse<OrderNumber>>(){},
			    callback);
	}
	
	private static final ApiRequest<Void> buildWarningImageRequest(String warning){
		RequestConfig requestConfig= getClient().copyRequestConfig().build();
		
		// The warning value is a path segment: after image here, but before data in the data
		// request.
		return ApiRequest.get().setRequestConfig(requestConfig).setPath(getClient().basePath,"units/warnings","image",warning);
	}
	public static final RequestFuture<Void,byte[]> getWarningImage(
			String warning,
			RequestCallback<Void,byte[]> callback){
		return 
			getClient().execute(
				buildWarningImageRequest(warning),
				null,
			    callback);
	}
	
	private static final ApiRequest<Void> buildWarningDataRequest(String warning){
		RequestConfig requestConfig= getClient().copyRequestConfig().build();
		
		return ApiRequest.get().setRequestConfig(requestConfig).setPath(getClient().basePath,"units/warnings",warning,"data");
	}
	public static final RequestFuture<Void,byte[]> getWarningData(
			String warning,
			RequestCallback<Void,byte[]> callback){
		return 
			getClient().execute(
				buildWarningDataRequest(warning),
				null,
			    callback);
	}
	
	private static final ApiRequest<Void> buildLastUpdateRequest(){
		RequestConfig requestConfig= getClient().copyRequestConfig().build();
		
		return ApiRequest.get().setRequestConfig(requestConfig).setPath(getClient().basePath,"units/warnings","lastupdatetime");
	}
	public static final RequestFuture<Void,Date> getWarningsLastUpdate(RequestCallback<Void,Date> callback){
		return 
			getClient().execute(
				buildLastUpdateRequest(),
			    new TypeToken<Date>(){},
			    callback);
	}
	
	private static final ApiRequest<Void> buildWarningsListRequest(){
		RequestConfig requestConfig= getClient().copyRequestConfig().build();
		
		return ApiRequest.get().setRequestConfig(requestConfig).setPath(getClient().basePath,"units/warnings");
	}
	/**
	 * The TypeToken carries List<ItemDetail> so Gson builds typed elements rather than generic
	 * maps.
	 */
	public static final RequestFuture<Void,List<ItemDetail>> listWarnings(RequestCallback<Void,List<ItemDetail>> callback){
		return 
			getClient().execute(
				buildWarningsListRequest(),
			    new TypeToken<List<ItemDetail>>(){},
			    callback);
	}
		
	private static final ApiRequest<List<ItemDetail>> buildWarningsUploadRequest(List<ItemDetail> details){
		RequestConfig requestConfig= getClient().copyRequestConfig().build();
		
		// Unlike the JSON bodies elsewhere, the list is sent through RequestBody.createBinaryList
		// as a PUT to the same path the list is read from; the reply is a Date.
		return ApiRequest.put(RequestBody.createBinaryList(details)).setRequestConfig(requestConfig).setPath(getClient().basePath,"units/warnings");
	}
	public static final RequestFuture<List<ItemDetail>,Date> uploadWarnings(List<ItemDetail> details,RequestCallback<List<ItemDetail>,Date> callback){
		return 
			getClient().execute(
				buildWarningsUploadRequest(details),
			    new TypeToken<Date>(){},
			    callback);
	}
	
	private static final ApiRequest<Map<String,ContentBody>> buildWarningImageUploadRequest(
			String warning,
			String path,ContentType contentType){
		RequestConfig requestConfig= getClient().copyRequestConfig().build();
		
		// One part named image holds the file at path, with its own file name and the given
		// content type; the file is not read at this point.
		final Map<String, ContentBody> map = new HashMap<String,ContentBody>(1);
		File file = new File(path);
		map.put("image", new FileBody(file, contentType, file.getName()));
		return ApiRequest.put(RequestBody.createMultipart(map)).setRequestConfig(requestConfig).setPath(getClient().basePath,"units/warnings",warning,"image");
	}
	public static final RequestFuture<Map<String,ContentBody>,String> uploadWarningImage(
			String warning,
			String path,ContentType contentType,
			RequestCallback<Map<String,ContentBody>,String> callback){
		return 
			getClient().execute(
				buildWarningImageUploadRequest(warning,path,contentType),
			    new TypeToken<String>(){},
			    callback);
	}
}
