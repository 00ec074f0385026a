/*
 * Covers dashboard units on the server: paged listings in three orders, downloading and uploading
 * a unit's icon, fetching a unit's data, reading the last modification time, fetching the unit
 * list at the collection path, and a sync that PUTs that list back. Every request is built by a
 * private helper that sets a RequestConfig from client().copyRequestConfig() and a path under
 * basePath/units/dashboards. It is then passed to ApiClient.execute with the caller's callback and
 * a response TypeToken, or null for byte-array replies. getLastUpdateTime and updateUnits both
 * deliver a Date. The helpers share no state, so the calls may be made in any order.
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

/**
 * APIs for dashboard units
 */
public final class UnitApi {
    private static final ApiClient client() {
        return ApiClient.getInstance();
    }

    //region Unit list

    private static final ApiRequest<Void> buildUnitListRequest(int type, int offset, int limit) {
        // Maps type to the ordering segment: 1 to bytime, 2 to bydownloads, 3 to byrecommends. Any
        // other value throws IllegalArgumentException, so listUnits throws before any request is
        // sent.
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
        // For example, type 1, offset 40 and limit 20 give a GET on
        // basePath/units/dashboards/bytime with offset=40 and limit=20.
        return ApiRequest.<Void>get()
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "units/dashboards", path)
                .addQueryParam("offset", String.valueOf(offset))
                .addQueryParam("limit", String.valueOf(limit));
    }

    public static final RequestFuture<Void, BatchResponse<OrderNumber>> listUnits(
            int type, int offset, int limit,
            RequestCallback<Void, BatchResponse<OrderNumber>> callback) {

        // The reply is parsed as a BatchResponse of OrderNumber entries.
        return client().execute(
                buildUnitListRequest(type, offset, limit),
                new TypeToken<BatchResponse<OrderNumber>>() {},
                callback);
    }

    //endregion

    //region Unit icon

    private static final ApiRequest<Void> buildUnitImageRequest(String unitId) {
        final RequestConfig requestConfig = client().copyRequestConfig().build();
        // GET on units/dashboards/image/{unitId}, with the literal image before the id.
        return ApiRequest.<Void>get()
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "units/dashboards", "image", unitId);
    }

    public static final RequestFuture<Void, byte[]> getUnitImage(
            String unitId, RequestCallback<Void, byte[]> callback) {

        // Null TypeToken, so the icon arrives as raw bytes.
        return client().execute(
                buildUnitImageRequest(unitId),
                null,
                callback);
    }

    private static final ApiRequest<Map<String, ContentBody>> buildUnitImageUploadRequest(
            String unitId, String imagePath, ContentType contentType) {

        final RequestConfig requestConfig = client().copyRequestConfig().build();
        // Capacity 1 because the body has exactly one part.
        final Map<String, ContentBody> payload = new HashMap<>(1);
        final File image = new File(imagePath);
        // The part is named image and carries the given content type. Its filename is the last
        // segment of the path, so /sdcard/a/icon.png is sent as icon.png.
        payload.put("image", new FileBody(image, contentType, image.getName()));

        // Upload path puts the id before the literal: units/dashboards/{unitId}/image, sent as a
        // multipart PUT.
        return ApiRequest.<Map<String, ContentBody>>put(RequestBody.createMultipart(payload))
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "units/dashboards", unitId, "image");
    }

    public static final RequestFuture<Map<String, ContentBody>, String> uploadUnitImage(
            String unitId, String imagePath, ContentType contentType,
            RequestCallback<Map<String, ContentBody>, String> callback) {

        // The server's reply is parsed as a String.
        return client().execute(
                buildUnitImageUploadRequest(unitId, imagePath, contentType),
                new TypeToken<String>() {},
                callback);
    }

    //endregion

    //region Unit data

    private static final ApiRequest<Void> buildUnitDataRequest(String unitId) {
        final RequestConfig requestConfig = client().copyRequestConfig().build();
        // GET on units/dashboards/{unitId}/data, delivered as raw bytes.
        return ApiRequest.<Void>get()
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "units/dashboards", unitId, "data");
    }

    public static final RequestFuture<Void, byte[]> getUnitData(
            String unitId, RequestCallback<Void, byte[]> callback) {

        return client().execute(
                buildUnitDataRequest(unitId),
                null,
                callback);
    }

    //endregion

    //region Last modification time

    private static final ApiRequest<Void> buildLastUpdateRequest() {
        final RequestConfig requestConfig = client().copyRequestConfig().build();
        // GET on units/dashboards/lastupdatetime; there is no unit id or query parameter.
        return ApiRequest.<Void>get()
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "units/dashboards", "lastupdatetime");
    }

    public static final RequestFuture<Void, Date> getLastUpdateTime(
            RequestCallback<Void, Date> callback) {

        // The reply is parsed as a Date through the TypeToken.
        return client().execute(
                buildLastUpdateRequest(),
                new TypeToken<Date>() {},
                callback);
    }

    //endregion

    //region My units

    private static final ApiRequest<Void> buildUnitsRequest() {
        final RequestConfig requestConfig = client().copyRequestConfig().build();
        // GET on the collection path itself with no paging parameters, parsed as a whole List of
        // ItemDetail.
        return ApiRequest.<Void>get()
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "units/dashboards");
    }

    public static final RequestFuture<Void, List<ItemDetail>> getUnits(
            RequestCallback<Void, List<ItemDetail>> callback) {

        return client().execute(
                buildUnitsRequest(),
                new TypeToken<List<ItemDetail>>() {},
                callback);
    }

    //endregion

    //region Sync

    private static final ApiRequest<List<ItemDetail>> buildUnitsUpdateRequest(List<ItemDetail> units) {
        final RequestConfig requestConfig = client().copyRequestConfig().build();
        // The whole list is sent through createBinaryList as the PUT body, to the same path
        // getUnits reads.
        return ApiRequest.<List<ItemDetail>>put(RequestBody.createBinaryList(units))
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "units/dashboards");
    }

    public static final RequestFuture<List<ItemDetail>, Date> updateUnits(
            List<ItemDetail> units, RequestCallback<List<ItemDetail>, Date> callback) {

        // The reply is parsed as a Date, as with getLastUpdateTime.
        return client().execute(
                buildUnitsUpdateRequest(units),
                new TypeToken<Date>() {},
                callback);
    }

    //endregion
}
