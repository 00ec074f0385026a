/*
 * Reads service-provider data under the "sps" path. This covers a provider's product list, its
 * logo, waiter avatars and proclamation images as raw bytes, and a paged, date-bounded list of
 * proclamations. Each public method passes a request from its private builder to the ApiClient
 * singleton's execute with the caller's callback. The byte[] downloads pass null where the JSON
 * responses pass a TypeToken. ApiClient.init must run before any call, since client() returns the
 * singleton without a check.
 */
package com.telsano.api;

import com.google.gson.reflect.TypeToken;
import com.telsano.data.ProductInfo;
import com.telsano.data.Notice;
import com.telsano.http.ApiRequest;
import com.telsano.http.BatchResponse;
import com.telsano.http.RequestCallback;
import com.telsano.http.RequestFuture;
import com.telsano.util.DateUtils2;

import java.util.Date;
import java.util.List;

import org.apache.http.client.config.RequestConfig;

public final class ServiceProviderApi {

    private static final ApiClient client() {
        return ApiClient.getInstance();
    }

    private static final ApiRequest<Void> buildProviderRequest(
            String serviceProviderId) {
        RequestConfig requestConfig = client().copyRequestConfig().build();
        // The provider id is a String here, while buildProclamationsRequest takes an int id and
        // converts it with String.valueOf.
        return ApiRequest.get().setRequestConfig(requestConfig)
                .setPath(client().basePath, "sps", serviceProviderId);
    }

    public static final RequestFuture<Void, List<ProductInfo>> getProvider(
            String serviceProviderId,
            RequestCallback<Void, List<ProductInfo>> callback) {
        return client().execute(buildProviderRequest(serviceProviderId),
                new TypeToken<List<ProductInfo>>() {
                }, callback);
    }

    private static final ApiRequest<Void> buildLogoRequest(String logo) {
        RequestConfig requestConfig = client().copyRequestConfig().build();
        // For example, logo "x.png" gives the segments "sps", "logo", "x.png" after basePath.
        return ApiRequest.get().setRequestConfig(requestConfig)
                .setPath(client().basePath, "sps", "logo", logo);
    }

    public static final RequestFuture<Void, byte[]> getLogo(String logo,
            RequestCallback<Void, byte[]> callback) {
        return client().execute(buildLogoRequest(logo), null, callback);
    }

    private static final ApiRequest<Void> buildWaiterAvatarRequest(String avatar) {
        RequestConfig requestConfig = client().copyRequestConfig().build();
        // Waiter avatars sit two fixed segments deep, "waiters" then "avatar", before the avatar
        // name.
        return ApiRequest.get().setRequestConfig(requestConfig)
                .setPath(client().basePath, "sps", "waiters", "avatar", avatar);
    }

    public static final RequestFuture<Void, byte[]> getWaiterAvatar(
            String avatar,
            RequestCallback<Void, byte[]> callback) {
        return client().execute(buildWaiterAvatarRequest(avatar), null,
                callback);
    }

    private static final ApiRequest<Void> buildProclamationImageRequest(
            String picId) {
        RequestConfig requestConfig = client().copyRequestConfig().build();
        // For example, picId "p1" gives "sps", "proclamations", "image", "p1".
        return ApiRequest.get()
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "sps", "proclamations", "image",
                        picId);
    }

    public static final RequestFuture<Void, byte[]> getProclamationImage(
            String picId, RequestCallback<Void, byte[]> callback) {
        return client().execute(buildProclamationImageRequest(picId), null,
                callback);
    }

    private static final ApiRequest<Void> buildProclamationsRequest(int id,
            int offset, int limit, Date start, Date end) {
        RequestConfig requestConfig = client().copyRequestConfig().build();
        // For example, id 5, offset 0 and limit 20 give "sps", "5", "proclamations" with offset
        // "0" and limit "20". Start and end are turned into text by DateUtils2.formatDate.
        return ApiRequest.get().setRequestConfig(requestConfig)
                .setPath(client().basePath, "sps", String.valueOf(id),
                        "proclamations")
                .addQueryParam("offset", String.valueOf(offset))
                .addQueryParam("limit", String.valueOf(limit))
                .addQueryParam("start", DateUtils2.formatDate(start))
                .addQueryParam("end", DateUtils2.formatDate(end));
    }

    public static final RequestFuture<Void, BatchResponse<Notice>> listProclamations(
            int id, int offset, int limit, Date start, Date end,
            RequestCallback<Void, BatchResponse<Notice>> callback) {
        // The TypeToken keeps BatchResponse<Notice> as a generic type at run time.
        return client().execute(
                buildProclamationsRequest(id, offset, limit, start, end),
                new TypeToken<BatchResponse<Notice>>() {
                }, callback);
    }

}
