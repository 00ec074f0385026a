/*
 * Wraps the REST resource at the "ext_accounts" path to list, create and delete accounts. Each
 * public method pairs with a private builder that assembles an ApiRequest and hands it to the
 * ApiClient singleton's execute, along with the caller's callback. Builders reach the singleton
 * through client(), which returns it as is. ApiClient.init must therefore run first, or the first
 * dereference throws a NullPointerException.
 */
package com.telsano.api;

import com.google.gson.reflect.TypeToken;
import com.telsano.data.Identifier;
import com.telsano.http.ApiRequest;
import com.telsano.http.RequestBody;
import com.telsano.http.RequestCallback;
import com.telsano.http.RequestFuture;

import java.util.Date;
import java.util.List;

import org.apache.http.client.config.RequestConfig;

public final class ExternalAccountApi {

    private static final ApiClient client() {
        return ApiClient.getInstance();
    }

    private static final ApiRequest<Void> buildListRequest() {
        // A fresh RequestConfig is built for each request from the client's copyRequestConfig().
        RequestConfig requestConfig = client().copyRequestConfig().build();
        return ApiRequest.get().setRequestConfig(requestConfig)
                .setPath(client().basePath, "ext_accounts");
    }

    public static final RequestFuture<Void, List<Identifier>> listExternalAccounts(
            RequestCallback<Void, List<Identifier>> callback) {
        // The anonymous TypeToken subclass keeps the generic List<Identifier> type at run time,
        // which a plain class literal cannot carry.
        return client().execute(buildListRequest(),
                new TypeToken<List<Identifier>>() {
                }, callback);
    }

    private static final ApiRequest<Identifier> buildCreateRequest(
            Identifier account) {
        RequestConfig requestConfig = client().copyRequestConfig().build();
        return ApiRequest.post(RequestBody.createJson(account))
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "ext_accounts");
    }

    public static final RequestFuture<Identifier, Void> createExternalAccount(
            Identifier account, RequestCallback<Identifier, Void> callback) {
        // The account is sent as a JSON body, and null stands where the list call passes a
        // TypeToken, matching the Void response type.
        return client().execute(buildCreateRequest(account), null, callback);
    }

    private static final ApiRequest<Void> buildDeleteRequest(String type,
            String id) {
        RequestConfig requestConfig = client().copyRequestConfig().build();
        // For example, type "bank" and id "42" give the segments "ext_accounts", "bank", "42"
        // after basePath.
        return ApiRequest.delete().setRequestConfig(requestConfig)
                .setPath(client().basePath, "ext_accounts", type, id);
    }

    public static final RequestFuture<Void, Date> deleteExternalAccount(
            String type,
            String id,
            RequestCallback<Void, Date> callback) {
        return client().execute(buildDeleteRequest(type, id), null, callback);
    }

}
