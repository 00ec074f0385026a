/*
 * Manages drive samples for a vehicle: creating one as a binary body, deleting one by id, listing
 * them in pages within a date range, and fetching a sample's raw data. Every public method passes
 * a builder's ApiRequest to the ApiClient singleton's execute with the caller's callback.
 * ApiClient.init must therefore have been called first.
 */
package com.telsano.api;

import com.google.gson.reflect.TypeToken;
import com.telsano.data.DriveRecord;
import com.telsano.http.ApiRequest;
import com.telsano.http.BatchResponse;
import com.telsano.http.RequestBody;
import com.telsano.http.RequestCallback;
import com.telsano.http.RequestFuture;
import com.telsano.util.DateUtils2;

import java.util.Date;

import org.apache.http.client.config.RequestConfig;

public final class SampleApi {

    private static final ApiClient client() {
        return ApiClient.getInstance();
    }

    private static final ApiRequest<DriveRecord> buildSampleCreateRequest(
            String vid, DriveRecord sample) {
        RequestConfig requestConfig = client().copyRequestConfig().build();
        // The sample is serialized with createBinary rather than JSON, unlike the appointment and
        // rescue creators.
        return ApiRequest.post(RequestBody.createBinary(sample))
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "vehicles", vid, "samples");
    }

    public static final RequestFuture<DriveRecord, Void> createSample(String vid,
            DriveRecord sample, RequestCallback<DriveRecord, Void> callback) {
        return client().execute(buildSampleCreateRequest(vid, sample),
                null, callback);
    }

    private static final ApiRequest<Void> buildDeleteSampleRequest(String vid,
            String sid) {
        RequestConfig requestConfig = client().copyRequestConfig().build();
        // For example, vid "v1" and sid "s9" give a DELETE on "vehicles", "v1", "samples", "s9".
        return ApiRequest.delete().setRequestConfig(requestConfig)
                .setPath(client().basePath, "vehicles", vid, "samples", sid);
    }

    public static final RequestFuture<Void, Void> deleteSample(String vid,
            String sid, RequestCallback<Void, Void> callback) {
        // The request and response are both Void, so null is passed in place of a TypeToken.
        return client().execute(buildDeleteSampleRequest(vid, sid), null,
                callback);
    }

    private static final ApiRequest<Void> buildSamplesRequest(String vid,
            int offset, int limit, Date start, Date end) {
        RequestConfig requestConfig = client().copyRequestConfig().build();
        // Listing shares the create path, "vehicles", vid, "samples". It adds offset and limit as
        // decimal strings, plus start and end formatted by DateUtils2.formatDate.
        return ApiRequest.get().setRequestConfig(requestConfig)
                .setPath(client().basePath, "vehicles", vid, "samples")
                .addQueryParam("offset", String.valueOf(offset))
                .addQueryParam("limit", String.valueOf(limit))
                .addQueryParam("start", DateUtils2.formatDate(start))
                .addQueryParam("end", DateUtils2.formatDate(end));
    }

    public static final RequestFuture<Void, BatchResponse<DriveRecord>> listSamples(
            String vid, int offset, int limit, Date start, Date end,
            RequestCallback<Void, BatchResponse<DriveRecord>> callback) {
        return client().execute(
                buildSamplesRequest(vid, offset, limit, start, end),
                new TypeToken<BatchResponse<DriveRecord>>() {
                }, callback);
    }

    private static final ApiRequest<Void> buildSampleDataRequest(String id) {
        RequestConfig requestConfig = client().copyRequestConfig().build();
        // This path carries no vehicle id ("vehicles", "samples", id, "data"), so the sample id
        // alone selects the data.
        return ApiRequest.get().setRequestConfig(requestConfig)
                .setPath(client().basePath, "vehicles", "samples", id, "data");
    }

    public static final RequestFuture<Void, byte[]> getSampleData(String id,
            RequestCallback<Void, byte[]> callback) {
        // The result is raw bytes, so no TypeToken is passed.
        return client().execute(buildSampleDataRequest(id), null, callback);
    }

}
