/*
 * Builds and runs requests against the "units/inspections" resource. These cover paged listings in
 * three orderings, per-inspection image and data downloads, a last-update timestamp, an unpaged
 * listing, a bulk upload of details and a multipart image upload. Each public method calls a
 * private builder that produces an ApiRequest, then passes it to the ApiClient singleton's execute
 * with the caller's callback and returns the resulting RequestFuture. Builders get the singleton
 * through client() without checking it, so ApiClient.init must be called beforehand.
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

public final class InspectionApi2 {

    private static final ApiClient client() {
        return ApiClient.getInstance();
    }

    private static final ApiRequest<Void> buildListRequest(int type, int offset,
            int limit) {
        String path = null;
        // Maps the listing type to a path segment. For example, type 2 with offset 20 and limit 10
        // gives "units/inspections", "bydownloads" plus query parameters offset "20" and limit
        // "10".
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
            // Any type other than 1, 2 or 3, including 0 or negatives, throws here. The exception
            // reaches the caller of listInspections directly, before any request is built or sent.
            throw new IllegalArgumentException("Invalid type: " + type + ".");
        }
        // A fresh RequestConfig is built for each request from the client's copyRequestConfig().
        RequestConfig requestConfig = client().copyRequestConfig().build();
        return ApiRequest.get().setRequestConfig(requestConfig)
                .setPath(client().basePath, "units/inspections", path)
                .addQueryParam("offset", String.valueOf(offset))
                .addQueryParam("limit", String.valueOf(limit));
    }

    public static final RequestFuture<Void, BatchResponse<OrderNumber>> listInspections(
            int type,
            int offset,
            int limit,
            RequestCallback<Void, BatchResponse<OrderNumber>> callback) {
        // The TypeToken carries the generic BatchResponse<OrderNumber> type, which erasure would
        // otherwise drop.
        return client().execute(
                buildListRequest(type, offset, limit),
                new TypeToken<BatchResponse<OrderNumber>>() {
                }, callback);
    }

    private static final ApiRequest<Void> buildImageRequest(String id) {
        RequestConfig requestConfig = client().copyRequestConfig().build();
        return ApiRequest.get().setRequestConfig(requestConfig)
                .setPath(client().basePath, "units/inspections", "image", id);
    }

    public static final RequestFuture<Void, byte[]> getImage(String id,
            RequestCallback<Void, byte[]> callback) {
        // The result is raw bytes, so null is passed in place of a TypeToken; getData does the
        // same.
        return client().execute(buildImageRequest(id), null, callback);
    }

    private static final ApiRequest<Void> buildDataRequest(String id) {
        RequestConfig requestConfig = client().copyRequestConfig().build();
        // Here the id comes before the "data" segment, whereas buildImageRequest puts "image"
        // before the id.
        return ApiRequest.get().setRequestConfig(requestConfig)
                .setPath(client().basePath, "units/inspections", id, "data");
    }

    public static final RequestFuture<Void, byte[]> getData(String id,
            RequestCallback<Void, byte[]> callback) {
        return client().execute(buildDataRequest(id), null, callback);
    }

    private static final ApiRequest<Void> buildLastUpdateTimeRequest() {
        RequestConfig requestConfig = client().copyRequestConfig().build();
        // "lastupdatetime" is a fixed segment, and getLastUpdateTime decodes the reply as a Date
        // through its TypeToken.
        return ApiRequest.get().setRequestConfig(requestConfig)
                .setPath(client().basePath, "units/inspections", "lastupdatetime");
    }

    public static final RequestFuture<Void, Date> getLastUpdateTime(
            RequestCallback<Void, Date> callback) {
        return client().execute(buildLastUpdateTimeRequest(),
                new TypeToken<Date>() {
                }, callback);
    }

    private static final ApiRequest<Void> buildInspectionsRequest() {
        RequestConfig requestConfig = client().copyRequestConfig().build();
        // Same base path as the paged listing, but with no ordering segment and no offset or limit
        // parameters.
        return ApiRequest.get().setRequestConfig(requestConfig)
                .setPath(client().basePath, "units/inspections");
    }

    public static final RequestFuture<Void, List<ItemDetail>> listAllInspections(
            RequestCallback<Void, List<ItemDetail>> callback) {
        return client().execute(buildInspectionsRequest(),
                new TypeToken<List<ItemDetail>>() {
                }, callback);
    }

    private static final ApiRequest<List<ItemDetail>> buildUploadRequest(
            List<ItemDetail> details) {
        RequestConfig requestConfig = client().copyRequestConfig().build();
        // The whole list goes as one binary body through createBinaryList, sent with PUT to the
        // collection path, and the reply is decoded as a Date.
        return ApiRequest.put(RequestBody.createBinaryList(details))
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "units/inspections");
    }

    public static final RequestFuture<List<ItemDetail>, Date> uploadInspections(
            List<ItemDetail> details,
            RequestCallback<List<ItemDetail>, Date> callback) {
        return client().execute(buildUploadRequest(details),
                new TypeToken<Date>() {
                }, callback);
    }

    private static final ApiRequest<Map<String, ContentBody>> buildImageUploadRequest(
            String id, String path, ContentType type) {
        // The map holds one entry because the multipart body carries a single part named "image".
        Map<String, ContentBody> parts = new HashMap<String, ContentBody>(1);
        File file = new File(path);
        // The part's filename is the last path element, so "/sdcard/pics/front.jpg" is sent as
        // "front.jpg". Nothing here checks that the file exists.
        parts.put("image", new FileBody(file, type, file.getName()));
        RequestConfig requestConfig = client().copyRequestConfig().build();
        return ApiRequest.put(RequestBody.createMultipart(parts))
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "units/inspections", id, "image");
    }

    public static final RequestFuture<Map<String, ContentBody>, String> uploadImage(
            String id, String path, ContentType type,
            RequestCallback<Map<String, ContentBody>, String> callback) {
        // The reply is decoded as a String through the TypeToken.
        return client().execute(buildImageUploadRequest(id, path, type),
                new TypeToken<String>() {
                }, callback);
    }

}
