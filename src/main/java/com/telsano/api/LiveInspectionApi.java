/*
 * Sends live-inspection data under the "liveinspections" path using PUT: a notice as JSON and, for
 * a given id, a list of media reports as one binary body. These methods take no callback. They use
 * the two-argument execute overload, which returns an HttpResult directly rather than a
 * RequestFuture.
 */
package com.telsano.api;

import com.telsano.data.MediaItem;
import com.telsano.data.Notice2;
import com.telsano.http.ApiRequest;
import com.telsano.http.HttpResult;
import com.telsano.http.RequestBody;

import java.util.List;

import org.apache.http.client.config.RequestConfig;

public final class LiveInspectionApi {

    private static final ApiClient client() {
        return ApiClient.getInstance();
    }

    private static final ApiRequest<Notice2> buildCreateRequest(Notice2 notice) {
        RequestConfig requestConfig = client().copyRequestConfig().build();
        return ApiRequest.put(RequestBody.createJson(notice))
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "liveinspections");
    }

    public static final HttpResult<Notice2, Void> createLiveInspection(
            Notice2 notice) {
        // null stands in place of a TypeToken, matching the Void response type.
        return client().execute(buildCreateRequest(notice), null);
    }

    private static final ApiRequest<List<MediaItem>> buildReportsRequest(
            String id, List<MediaItem> reports) {
        RequestConfig requestConfig = client().copyRequestConfig().build();
        // For example, id "7" gives the segments "liveinspections", "7", "reports" after basePath.
        return ApiRequest.put(RequestBody.createBinaryList(reports))
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "liveinspections", id, "reports");
    }

    public static final HttpResult<List<MediaItem>, Void> uploadReports(
            String id, List<MediaItem> reports) {
        return client().execute(buildReportsRequest(id, reports), null);
    }

}
