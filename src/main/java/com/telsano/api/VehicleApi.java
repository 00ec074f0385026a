/*
 * Wraps the vehicle endpoints of the remote API. Each public method pairs with a private builder
 * that makes an ApiRequest (JSON, multipart or empty body) under the client's base path. The
 * builder's request goes to the singleton ApiClient together with a Gson TypeToken naming the
 * reply type. Calls return at once with a RequestFuture, and results reach the caller through the
 * RequestCallback, whose first type argument matches the request body and second the parsed reply.
 * No state is kept between calls, and every request gets its own RequestConfig built from the
 * client's config builder.
 */
package com.telsano.api;

import com.google.gson.reflect.TypeToken;
import com.telsano.data.DataSection;
import com.telsano.data.DriveSnapshot;
import com.telsano.data.Section;
import com.telsano.data.Statistics;
import com.telsano.data.Trace;
import com.telsano.data.VehicleInfo;
import com.telsano.http.ApiRequest;
import com.telsano.http.RequestBody;
import com.telsano.http.RequestCallback;
import com.telsano.http.RequestFuture;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;

public final class VehicleApi {
	private static final ApiClient getClient(){
		return ApiClient.getInstance();
	}
	
	/**
	 * POSTs the snapshot serialized as JSON to vehicles, while the other writes in this class use
	 * PUT.
	 */
	private static final ApiRequest<DriveSnapshot> buildVehiclesRequest(DriveSnapshot snapshot){
		RequestConfig requestConfig= getClient().copyRequestConfig().build();
		
		return ApiRequest.post(RequestBody.createJson(snapshot)).setRequestConfig(requestConfig).setPath(getClient().basePath,"vehicles");
	}
	public static final RequestFuture<DriveSnapshot,Section> queryVehicles(
			DriveSnapshot snapshot,
			RequestCallback<DriveSnapshot,Section> callback){
			// The anonymous TypeToken subclass keeps the generic reply type at runtime so the
			// client can parse the body as a Section.
			return 
				getClient().execute(
				    buildVehiclesRequest(snapshot),
				    new TypeToken<Section>(){},
				    callback);
		}
	
	private static final ApiRequest<VehicleInfo> buildFundamentalRequest(VehicleInfo vehicle){
		RequestConfig requestConfig= getClient().copyRequestConfig().build();
		
		return ApiRequest.put(RequestBody.createJson(vehicle)).setRequestConfig(requestConfig).setPath(getClient().basePath,"vehicles","fundamental");
	}
	public static final RequestFuture<VehicleInfo,Section> uploadFundamental(
			VehicleInfo vehicle,
			RequestCallback<VehicleInfo,Section> callback){
			return 
				getClient().execute(
				    buildFundamentalRequest(vehicle),
				    new TypeToken<Section>(){},
				    callback);
		}
	
	private static final ApiRequest<Statistics> buildMaintenanceRequest(
			String vehicleId,
			Statistics statistics){
		RequestConfig requestConfig= getClient().copyRequestConfig().build();
		
		// vehicleId is its own path segment, giving vehicles, vehicleId, maintenance; a null or
		// empty id is not checked here.
		return ApiRequest.put(RequestBody.createJson(statistics)).setRequestConfig(requestConfig).setPath(getClient().basePath,"vehicles",vehicleId,"maintenance");
	}
	public static final RequestFuture<Statistics,Section> uploadMaintenance(
			String vehicleId,
			Statistics statistics,
			RequestCallback<Statistics,Section> callback){
			return 
				getClient().execute(
				    buildMaintenanceRequest(vehicleId,statistics),
				    new TypeToken<Section>(){},
				    callback);
		}
	
	private static final ApiRequest<Trace> buildDynamicRequest(
			String vehicleId,
			Trace trace){
		RequestConfig requestConfig= getClient().copyRequestConfig().build();
		
		return ApiRequest.put(RequestBody.createJson(trace)).setRequestConfig(requestConfig).setPath(getClient().basePath,"vehicles",vehicleId,"dynamic");
	}
	public static final RequestFuture<Trace,Section> uploadDynamic(
			String vehicleId,
			Trace trace,
			RequestCallback<Trace,Section> callback){
			return 
				getClient().execute(
				    buildDynamicRequest(vehicleId,trace),
				    new TypeToken<Section>(){},
				    callback);
		}
	
	private static final ApiRequest<Void> buildDeleteRequest(String vehicleId){
		RequestConfig requestConfig= getClient().copyRequestConfig().build();
		
		// DELETE with no body; the reply is parsed as a Date and passed to the callback of
		// deleteVehicle.
		return ApiRequest.delete().setRequestConfig(requestConfig).setPath(getClient().basePath,"vehicles",vehicleId);
	}
	public static final RequestFuture<Void,Date> deleteVehicle(String vehicleId, RequestCallback<Void, Date> callback){
		return 
			getClient().execute(
			    buildDeleteRequest(vehicleId),
			    new TypeToken<Date>(){},
			    callback);
	}
	
	private static final ApiRequest<Void> buildAvatarRequest(String vehicleId){
		RequestConfig requestConfig= getClient().copyRequestConfig().build();
		
		// Here the id comes after avatar (vehicles, avatar, vehicleId), while the upload puts it
		// before avatar (vehicles, vehicleId, avatar), so the two paths are not interchangeable.
		return ApiRequest.get().setRequestConfig(requestConfig).setPath(getClient().basePath,"vehicles","avatar",vehicleId);
	}
	public static final RequestFuture<Void,byte[]> getAvatar(String vehicleId,RequestCallback<Void,byte[]> callback){
		return 
			getClient().execute(
			    buildAvatarRequest(vehicleId),
				null,
			    callback);
	}
	
	private static final ApiRequest<Map<String,ContentBody>> buildAvatarUploadRequest(
			String vehicleId,
			String path,ContentType contentType){
		// The map holds a single entry, hence capacity 1. The file goes out as the multipart part
		// named avatar, with its own file name and the given content type, e.g. path /tmp/car.png
		// sends car.png. The file is not opened or checked here.
		final Map<String,ContentBody> map=new HashMap<String,ContentBody>(1);
		File f=new File(path);
		map.put("avatar", new FileBody(f,contentType,f.getName()));
		RequestConfig requestConfig= getClient().copyRequestConfig().build();
		
		return ApiRequest.put(RequestBody.createMultipart(map)).setRequestConfig(requestConfig).setPath(getClient().basePath,"vehicles",vehicleId,"avatar");
	}
	public static final RequestFuture<Map<String,ContentBody>,DataSection<String>> uploadAvatar(
			String vehicleId,
			String path,ContentType contentType,
			RequestCallback<Map<String,ContentBody>,DataSection<String>> callback){
			return 
				getClient().execute(
				    buildAvatarUploadRequest(vehicleId,path,contentType),
				    new TypeToken<DataSection<String>>(){},
				    callback);
		}
}
