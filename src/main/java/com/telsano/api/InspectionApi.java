/*
 * Wraps three vehicle-inspection calls on the shared ApiClient: uploading a report as a binary
 * body, listing reports page by page within a date range, and fetching one report's raw data. Each
 * public method builds an ApiRequest in a private helper, with a RequestConfig from
 * client().copyRequestConfig() and a path under basePath. It then hands the request to execute
 * along with the caller's callback and a TypeToken for the reply, or null where the reply is Void
 * or bytes.
 */
package com.telsano.api;

import com.google.gson.reflect.TypeToken;
import com.telsano.data.MediaItem;
import com.telsano.http.ApiRequest;
import com.telsano.http.BatchResponse;
import com.telsano.http.RequestBody;
import com.telsano.http.RequestCallback;
import com.telsano.http.RequestFuture;
import com.telsano.util.DateUtils2;

import java.util.Date;

import org.apache.http.client.config.RequestConfig;

/**
 * APIs for vehicle inspections
 */
public final class InspectionApi {
    private static final ApiClient client() {
        return ApiClient.getInstance();
    }

    //region Upload report

    private static final ApiRequest<MediaItem> buildReportRequest(String vehicleId, MediaItem report) {
        final RequestConfig requestConfig = client().copyRequestConfig().build();
        // The report goes as a binary body via PUT to
        // basePath/vehicles/{vehicleId}/inspectionreports.
        return ApiRequest.<MediaItem>put(RequestBody.createBinary(report))
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "vehicles", vehicleId, "inspectionreports");
    }

    /**
     * The parameter program is the MediaItem that buildReportRequest uploads.
     */
    public static final RequestFuture<MediaItem, Void> submitReport(
            String vehicleId, MediaItem program, RequestCallback<MediaItem, Void> callback) {

        return client().execute(
                buildReportRequest(vehicleId, program),
                null,
                callback);
    }

    //endregion

    //region Report list

    private static final ApiRequest<Void> buildReportListRequest(
            String vehicleId, String method, int offset, int limit, Date start, Date end) {

        final RequestConfig requestConfig = client().copyRequestConfig().build();
        // method becomes the last path segment after inspectionreports. offset and limit are sent
        // as decimal strings, so offset 20 and limit 10 become offset=20 and limit=10. Both dates
        // are formatted by DateUtils2.formatDate.
        return ApiRequest.<Void>get()
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "vehicles", vehicleId, "inspectionreports", method)
                .addQueryParam("offset", String.valueOf(offset))
                .addQueryParam("limit", String.valueOf(limit))
                .addQueryParam("start", DateUtils2.formatDate(start))
                .addQueryParam("end", DateUtils2.formatDate(end));
    }

    public static final RequestFuture<Void, BatchResponse<MediaItem>> listReports(
            String vehicleId, String method, int offset, int limit,
            Date start, Date end, RequestCallback<Void, BatchResponse<MediaItem>> callback) {

        return client().execute(
                buildReportListRequest(vehicleId, method, offset, limit, start, end),
                new TypeToken<BatchResponse<MediaItem>>() {},
                callback);
    }

    //endregion

    //region Report data

    private static final ApiRequest<Void> buildReportDataRequest(String reportId) {
        final RequestConfig requestConfig = client().copyRequestConfig().build();
        // This path has no vehicleId: basePath/vehicles/inspectionreports/{reportId}/data.
        return ApiRequest.<Void>get()
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "vehicles", "inspectionreports", reportId, "data");
    }

    public static final RequestFuture<Void, byte[]> getReportData(
            String reportId, RequestCallback<Void, byte[]> callback) {

        // Null TypeToken, with the reply delivered as a byte array.
        return client().execute(
                buildReportDataRequest(reportId),
                null,
                callback);
    }

    //endregion
}
