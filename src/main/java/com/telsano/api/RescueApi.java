/*
 * Lists and files rescue requests for one vehicle under "vehicles", vid, "rescues", "requests" and
 * a numeric status. Listing is a paged, date-bounded GET whose entries decode as CheckedRecord.
 * Creation POSTs a MeasuredRecord as JSON, so the type sent differs from the type listed. Both go
 * through private builders and the ApiClient singleton, which must be initialized first.
 */
package com.telsano.api;

import com.google.gson.reflect.TypeToken;
import com.telsano.data.CheckedRecord;
import com.telsano.data.MeasuredRecord;
import com.telsano.http.ApiRequest;
import com.telsano.http.BatchResponse;
import com.telsano.http.RequestBody;
import com.telsano.http.RequestCallback;
import com.telsano.http.RequestFuture;
import com.telsano.util.DateUtils2;

import java.util.Date;

import org.apache.http.client.config.RequestConfig;

public final class RescueApi {

    private static final ApiClient client() {
        return ApiClient.getInstance();
    }

    private static final ApiRequest<Void> buildRescueListRequest(String vid,
            int status, int offset, int limit, Date start, Date end) {
        RequestConfig requestConfig = client().copyRequestConfig().build();
        // For example, vid "v1", status 1, offset 0 and limit 10 give "vehicles", "v1", "rescues",
        // "requests", "1" with offset "0" and limit "10". Start and end go through
        // DateUtils2.formatDate.
        return ApiRequest.get().setRequestConfig(requestConfig)
                .setPath(client().basePath, "vehicles", vid, "rescues",
                        "requests", String.valueOf(status))
                .addQueryParam("offset", String.valueOf(offset))
                .addQueryParam("limit", String.valueOf(limit))
                .addQueryParam("start", DateUtils2.formatDate(start))
                .addQueryParam("end", DateUtils2.formatDate(end));
    }

    public static final RequestFuture<Void, BatchResponse<CheckedRecord>> listRescueRequests(
            String vid, int status, int offset, int limit, Date start, Date end,
            RequestCallback<Void, BatchResponse<CheckedRecord>> callback) {
        // The TypeToken keeps BatchResponse<CheckedRecord> as a generic type at run time.
        return client().execute(
                buildRescueListRequest(vid, status, offset, limit, start, end),
                new TypeToken<BatchResponse<CheckedRecord>>() {
                }, callback);
    }

    private static final ApiRequest<MeasuredRecord> buildRescueRequest(
            String vid, int status, MeasuredRecord request) {
        RequestConfig requestConfig = client().copyRequestConfig().build();
        // Uses the same path as the listing for a given vid and status, with POST and the request
        // serialized as JSON.
        return ApiRequest.post(RequestBody.createJson(request))
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "vehicles", vid, "rescues",
                        "requests", String.valueOf(status));
    }

    public static final RequestFuture<MeasuredRecord, Void> createRescueRequest(
            String vid, int status, MeasuredRecord request,
            RequestCallback<MeasuredRecord, Void> callback) {
        // null stands in place of a TypeToken, matching the Void response type.
        return client().execute(buildRescueRequest(vid, status, request), null,
                callback);
    }

}
