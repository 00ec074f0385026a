/*
 * Fetches per-vehicle trip statistics as raw bytes. Both public methods build a GET through one
 * shared builder that differs only in its last path segment, travel or fuelconsumption. They hand
 * it to the singleton ApiClient, which returns a RequestFuture and reports to the given callback.
 */
package com.telsano.api;

import com.telsano.http.ApiRequest;
import com.telsano.http.RequestCallback;
import com.telsano.http.RequestFuture;

import org.apache.http.client.config.RequestConfig;

public class TripStatsApi {
	private static final ApiClient getClient(){
		return ApiClient.getInstance();
	}
	
	/**
	 * The path is vehicles, vehicleId, stats and type as separate segments. The times and timespan
	 * are sent as decimal query strings, e.g. startTime 100 becomes startTime=100, and their
	 * ranges are not checked here.
	 */
	private static final ApiRequest<Void> buildStatsRequest(
		String vehicleId,
		int startTime,
		int endTime,
		int timespan,
		String type){
		RequestConfig requestConfig= getClient().copyRequestConfig().build();
		
		return ApiRequest.get().setRequestConfig(requestConfig).setPath(getClient().basePath,"vehicles",vehicleId,"stats",type)
			   .addQueryParam("startTime",String.valueOf(startTime))
			   .addQueryParam("endTime",String.valueOf(endTime))
			   .addQueryParam("timespan",String.valueOf(timespan));
	}
	public static final RequestFuture<Void,byte[]> getTravelStats(
		String vehicleId,
		int startTime,
		int endTime,
		int timespan,
		RequestCallback<Void,byte[]> callback){
		return 
			getClient().execute(
			    buildStatsRequest(vehicleId,startTime,endTime,timespan,"travel"),
				null,
			    callback);
	}
	public static final RequestFuture<Void,byte[]> getFuelConsumption(
			String vehicleId,
			int startTime,
			int endTime,
			int timespan,
			RequestCallback<Void,byte[]> callback){
			return 
				getClient().execute(
				    buildStatsRequest(vehicleId,startTime,endTime,timespan,"fuelconsumption"),
					null,
				    callback);
		}
}
