/*
 * Lists and creates maintenance appointments for one vehicle. Both operations address the same
 * path, built from the vehicle id and a numeric status: GET returns a paged, date-bounded list,
 * and POST with a JSON TimedRecord creates an entry. Private builders assemble each ApiRequest,
 * and the public methods run it on the ApiClient singleton with the caller's callback. The
 * singleton must be initialized before any call.
 */
package com.telsano.api;

import com.google.gson.reflect.TypeToken;
import com.telsano.data.FlagResponse;
import com.telsano.data.TimedRecord;
import com.telsano.http.ApiRequest;
import com.telsano.http.BatchResponse;
import com.telsano.http.RequestBody;
import com.telsano.http.RequestCallback;
import com.telsano.http.RequestFuture;
import com.telsano.util.DateUtils2;

import java.util.Date;

import org.apache.http.client.config.RequestConfig;

public final class MaintenanceApi {

    private static final ApiClient client() {
        return ApiClient.getInstance();
    }

    private static final ApiRequest<Void> buildAppointmentsRequest(String vid,
            int status, int offset, int limit, Date start, Date end) {
        RequestConfig requestConfig = client().copyRequestConfig().build();
        // For example, vid "v1" with status 0 gives "vehicles", "v1", "maintenances",
        // "appointments", "0". Offset and limit become decimal strings, and start and end are
        // turned into text by DateUtils2.formatDate.
        return ApiRequest.get().setRequestConfig(requestConfig)
                .setPath(client().basePath, "vehicles", vid, "maintenances",
                        "appointments", String.valueOf(status))
                .addQueryParam("offset", String.valueOf(offset))
                .addQueryParam("limit", String.valueOf(limit))
                .addQueryParam("start", DateUtils2.formatDate(start))
                .addQueryParam("end", DateUtils2.formatDate(end));
    }

    public static final RequestFuture<Void, BatchResponse<FlagResponse>> listAppointments(
            String vid, int status, int offset, int limit, Date start, Date end,
            RequestCallback<Void, BatchResponse<FlagResponse>> callback) {
        return client().execute(
                buildAppointmentsRequest(vid, status, offset, limit, start,
                        end),
                new TypeToken<BatchResponse<FlagResponse>>() {
                }, callback);
    }

    private static final ApiRequest<TimedRecord> buildAppointmentRequest(
            String vid, int status, TimedRecord appointment) {
        RequestConfig requestConfig = client().copyRequestConfig().build();
        // Posts to exactly the path that listAppointments reads for the same vid and status, with
        // the appointment serialized as JSON.
        return ApiRequest.post(RequestBody.createJson(appointment))
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "vehicles", vid, "maintenances",
                        "appointments", String.valueOf(status));
    }

    public static final RequestFuture<TimedRecord, Void> createAppointment(
            String vid, int status, TimedRecord appointment,
            RequestCallback<TimedRecord, Void> callback) {
        // null stands in place of a TypeToken, matching the Void response type.
        return client().execute(
                buildAppointmentRequest(vid, status, appointment), null,
                callback);
    }

}
