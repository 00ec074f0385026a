/*
 * Reads dashboard skins from the server: a paged listing in one of three orders, plus a skin's
 * preview image and its data, both as byte arrays. Each public method pairs a private builder with
 * ApiClient.execute and the caller's callback. The builder makes a GET under
 * basePath/skins/dashboards with a RequestConfig from client().copyRequestConfig().
 */
package com.telsano.api;

import com.google.gson.reflect.TypeToken;
import com.telsano.data.AppUpdate;
import com.telsano.http.ApiRequest;
import com.telsano.http.BatchResponse;
import com.telsano.http.RequestCallback;
import com.telsano.http.RequestFuture;

import org.apache.http.client.config.RequestConfig;

public final class SkinApi {
    private static final ApiClient client() {
        return ApiClient.getInstance();
    }

    //region Skin list

    private static final ApiRequest<Void> buildSkinListRequest(int type, int offset, int limit) {
        // Maps type to the ordering segment: 1 to bytime, 2 to bydownloads, 3 to byrecommends. Any
        // other value, such as 0, throws IllegalArgumentException before a request exists, so
        // listSkins throws instead of returning a future.
        String path;
        switch (type) {
            case 1:
                path = "bytime";
                break;
            case 2:
                path = "bydownloads";
                break;
            case 3:
                path = "byrecommends";
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type) + ".");
        }

        final RequestConfig requestConfig = client().copyRequestConfig().build();
        // For example, type 2, offset 0 and limit 20 give a GET on
        // basePath/skins/dashboards/bydownloads with offset=0 and limit=20.
        return ApiRequest.<Void>get()
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "skins/dashboards", path)
                .addQueryParam("offset", String.valueOf(offset))
                .addQueryParam("limit", String.valueOf(limit));
    }

    public static final RequestFuture<Void, BatchResponse<AppUpdate>> listSkins(
            int type, int offset, int limit,
            RequestCallback<Void, BatchResponse<AppUpdate>> callback) {

        // The reply is parsed as a BatchResponse of AppUpdate entries.
        return client().execute(
                buildSkinListRequest(type, offset, limit),
                new TypeToken<BatchResponse<AppUpdate>>() {},
                callback);
    }

    //endregion

    //region Skin preview

    private static final ApiRequest<Void> buildSkinImageRequest(String skinId) {
        final RequestConfig requestConfig = client().copyRequestConfig().build();
        // The image path puts the literal image before the id (skins/dashboards/image/{skinId}),
        // while the data path puts the id first (skins/dashboards/{skinId}/data).
        return ApiRequest.<Void>get()
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "skins/dashboards", "image", skinId);
    }

    public static final RequestFuture<Void, byte[]> getSkinImage(
            String skinId, RequestCallback<Void, byte[]> callback) {

        // Null TypeToken, with the image delivered as raw bytes.
        return client().execute(
                buildSkinImageRequest(skinId),
                null,
                callback);
    }

    //endregion

    //region Skin data

    private static final ApiRequest<Void> buildSkinDataRequest(String skinId) {
        final RequestConfig requestConfig = client().copyRequestConfig().build();
        return ApiRequest.<Void>get()
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "skins/dashboards", skinId, "data");
    }

    public static final RequestFuture<Void, byte[]> getSkinData(
            String skinId, RequestCallback<Void, byte[]> callback) {

        // Null TypeToken, with the skin data delivered as raw bytes.
        return client().execute(
                buildSkinDataRequest(skinId),
                null,
                callback);
    }

    //endregion
}
