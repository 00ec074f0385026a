/*
 * Queries public location services for weather, traffic control and fuel prices. Each builder
 * folds the coordinates into one string appended after the "public" segment. The traffic and fuel
 * builders also add a radius. Each public method runs its request on the ApiClient singleton with
 * a TypeToken for the response class.
 */
package com.telsano.api;

import com.google.gson.reflect.TypeToken;
import com.telsano.data.ApiResponse;
import com.telsano.data.FuelPriceResponse;
import com.telsano.data.WeatherResponse;
import com.telsano.http.ApiRequest;
import com.telsano.http.RequestCallback;
import com.telsano.http.RequestFuture;

import org.apache.http.client.config.RequestConfig;

public class PublicApi {

    private static final ApiClient client() {
        return ApiClient.getInstance();
    }

    private static final ApiRequest<Void> buildWeatherRequest(double lat,
            double lon) {
        // Coordinates use Java's default double formatting. So lat 31.2 and lon 121.5 give
        // "weather/coord/31.2,121.5", while a value as small as 0.0001 prints as "1.0E-4".
        String coord = "weather/coord/" + lat + "," + lon;
        RequestConfig requestConfig = client().copyRequestConfig().build();
        // The whole slash-separated coord string is passed as a single argument after "public",
        // not split into separate segments.
        return ApiRequest.get().setRequestConfig(requestConfig)
                .setPath(client().basePath, "public", coord);
    }

    public static final RequestFuture<Void, WeatherResponse> getWeather(
            double lat, double lon,
            RequestCallback<Void, WeatherResponse> callback) {
        return client().execute(buildWeatherRequest(lat, lon),
                new TypeToken<WeatherResponse>() {
                }, callback);
    }

    private static final ApiRequest<Void> buildTrafficControlRequest(
            double lat, double lon, int radius) {
        // For example, lat 31.2, lon 121.5 and radius 500 give
        // "traffic_control/coord/31.2,121.5/500".
        String coord = "traffic_control/coord/" + lat + "," + lon + "/"
                + radius;
        RequestConfig requestConfig = client().copyRequestConfig().build();
        return ApiRequest.get().setRequestConfig(requestConfig)
                .setPath(client().basePath, "public", coord);
    }

    public static final RequestFuture<Void, ApiResponse> getTrafficControl(
            double lat, double lon, int radius,
            RequestCallback<Void, ApiResponse> callback) {
        return client().execute(buildTrafficControlRequest(lat, lon, radius),
                new TypeToken<ApiResponse>() {
                }, callback);
    }

    private static final ApiRequest<Void> buildFuelPriceRequest(double lat,
            double lon, int radius) {
        // Same layout as traffic control but with the "fuel_price" prefix. The radius is an int,
        // so it prints without a decimal point.
        String coord = "fuel_price/coord/" + lat + "," + lon + "/" + radius;
        RequestConfig requestConfig = client().copyRequestConfig().build();
        return ApiRequest.get().setRequestConfig(requestConfig)
                .setPath(client().basePath, "public", coord);
    }

    public static final RequestFuture<Void, FuelPriceResponse> getFuelPrice(
            double lat,
            double lon,
            int radius,
            RequestCallback<Void, FuelPriceResponse> callback) {
        return client().execute(buildFuelPriceRequest(lat, lon, radius),
                new TypeToken<FuelPriceResponse>() {
                }, callback);
    }

}
