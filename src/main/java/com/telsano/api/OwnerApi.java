/*
 * Reads and changes the owner record under the "owner" path. The operations are: fetching it by
 * posting a previous ServiceResult, updating the profile, syncing an items payload, changing
 * credentials, and downloading or uploading the avatar image. Each public method hands a request
 * from its private builder to the ApiClient singleton's execute, along with the caller's callback.
 * The fetch, update and sync calls all decode the reply as a Section. Builders reach the client
 * through client(), so ApiClient.init must have run first.
 */
package com.telsano.api;

import com.google.gson.reflect.TypeToken;
import com.telsano.data.Credentials;
import com.telsano.data.DataSection;
import com.telsano.data.ItemsPayload;
import com.telsano.data.Section;
import com.telsano.data.ServiceResult;
import com.telsano.data.UserProfile;
import com.telsano.http.ApiRequest;
import com.telsano.http.RequestBody;
import com.telsano.http.RequestCallback;
import com.telsano.http.RequestFuture;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;

public final class OwnerApi {

    private static final ApiClient client() {
        return ApiClient.getInstance();
    }

    private static final ApiRequest<ServiceResult> buildOwnerRequest(
            ServiceResult previous) {
        // The owner is fetched with a POST carrying the given ServiceResult as JSON. Unlike every
        // other builder in this class, this one sets no RequestConfig on the request.
        return ApiRequest.post(RequestBody.createJson(previous))
                .setPath(client().basePath, "owner");
    }

    public static final RequestFuture<ServiceResult, Section> getOwner(
            ServiceResult result, RequestCallback<ServiceResult, Section> callback) {
        return client().execute(buildOwnerRequest(result),
                new TypeToken<Section>() {
                }, callback);
    }

    private static final ApiRequest<UserProfile> buildUpdateOwnerRequest(
            UserProfile owner) {
        RequestConfig requestConfig = client().copyRequestConfig().build();
        // PUT goes to the same "owner" path that buildOwnerRequest POSTs to, so only the HTTP
        // method tells an update from a fetch.
        return ApiRequest.put(RequestBody.createJson(owner))
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "owner");
    }

    public static final RequestFuture<UserProfile, Section> updateOwner(
            UserProfile owner,
            RequestCallback<UserProfile, Section> callback) {
        return client().execute(buildUpdateOwnerRequest(owner),
                new TypeToken<Section>() {
                }, callback);
    }

    private static final ApiRequest<ItemsPayload> buildSyncRequest(
            ItemsPayload payload) {
        RequestConfig requestConfig = client().copyRequestConfig().build();
        // Sync uses the "owner", "sync" segments with the payload sent as JSON.
        return ApiRequest.put(RequestBody.createJson(payload))
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "owner", "sync");
    }

    public static final RequestFuture<ItemsPayload, Section> syncOwner(
            ItemsPayload payload,
            RequestCallback<ItemsPayload, Section> callback) {
        return client().execute(buildSyncRequest(payload),
                new TypeToken<Section>() {
                }, callback);
    }

    private static final ApiRequest<Credentials> buildPasswordRequest(
            Credentials credentials) {
        RequestConfig requestConfig = client().copyRequestConfig().build();
        return ApiRequest.put(RequestBody.createJson(credentials))
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "owner", "password");
    }

    public static final RequestFuture<Credentials, Void> changePassword(
            Credentials credentials,
            RequestCallback<Credentials, Void> callback) {
        // null stands in place of a TypeToken, matching the Void response type.
        return client().execute(buildPasswordRequest(credentials), null,
                callback);
    }

    private static final ApiRequest<Void> buildAvatarRequest(String filename) {
        RequestConfig requestConfig = client().copyRequestConfig().build();
        // For example, filename "a.png" gives "owner", "avatar", "a.png". The image bytes come
        // back with no TypeToken.
        return ApiRequest.get().setRequestConfig(requestConfig)
                .setPath(client().basePath, "owner", "avatar", filename);
    }

    public static final RequestFuture<Void, byte[]> getAvatar(String filename,
            RequestCallback<Void, byte[]> callback) {
        return client().execute(buildAvatarRequest(filename), null, callback);
    }

    private static final ApiRequest<Map<String, ContentBody>> buildAvatarUploadRequest(
            String path, ContentType type) {
        Map<String, ContentBody> parts = new HashMap<String, ContentBody>(1);
        File file = new File(path);
        // The body has a single multipart part named "avatar", whose filename is the last element
        // of path. The file's existence is not checked here.
        parts.put("avatar", new FileBody(file, type, file.getName()));
        RequestConfig requestConfig = client().copyRequestConfig().build();
        // Upload is a PUT to "owner", "avatar" with no filename segment, while getAvatar appends
        // one.
        return ApiRequest.put(RequestBody.createMultipart(parts))
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "owner", "avatar");
    }

    public static final RequestFuture<Map<String, ContentBody>, DataSection<String>> uploadAvatar(
            String path, ContentType type,
            RequestCallback<Map<String, ContentBody>, DataSection<String>> callback) {
        // The reply is decoded as DataSection<String>, and the anonymous TypeToken keeps that
        // generic type at run time.
        return client().execute(buildAvatarUploadRequest(path, type),
                new TypeToken<DataSection<String>>() {
                }, callback);
    }

}
