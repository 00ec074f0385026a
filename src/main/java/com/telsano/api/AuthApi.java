/*
 * Sends the authentication calls: password login, external-account login, YunJing login, password
 * retrieval and password reset. Each public method pairs a private builder with ApiClient.execute.
 * The builder wraps the argument as a JSON body and sets the HTTP verb and a path under the shared
 * client's basePath. execute receives that request, a TypeToken for the reply and the caller's
 * callback, and returns its RequestFuture. No state is held, and each call looks up the singleton
 * ApiClient again.
 */
package com.telsano.api;

import com.google.gson.reflect.TypeToken;
import com.telsano.data.Contact;
import com.telsano.data.EncodedEntry;
import com.telsano.data.Message2;
import com.telsano.data.RequestSignature;
import com.telsano.data.ResultBundle;
import com.telsano.data.SecureValue;
import com.telsano.http.ApiRequest;
import com.telsano.http.RequestBody;
import com.telsano.http.RequestCallback;
import com.telsano.http.RequestFuture;

import org.apache.http.client.config.RequestConfig;

/**
 * APIs for authentication
 */
public final class AuthApi {
    /**
     * No field caches the client, so every builder and every execute call reads getInstance at the
     * moment it runs.
     */
    private static final ApiClient client() {
        return ApiClient.getInstance();
    }

    //region Basic login

    private static final ApiRequest<SecureValue> buildAuthRequest(SecureValue credentials) {
        // Builds a RequestConfig from the builder that copyRequestConfig returns, so each request
        // carries its own built instance.
        final RequestConfig requestConfig = client().copyRequestConfig().build();
        // PUT to basePath/auth with the credentials serialized as JSON.
        return ApiRequest.<SecureValue>put(RequestBody.createJson(credentials))
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "auth");
    }

    public static final RequestFuture<SecureValue, ResultBundle> login(
            SecureValue author, RequestCallback<SecureValue, ResultBundle> callback) {

        // The anonymous TypeToken subclass keeps the generic ResultBundle type at runtime so the
        // reply can be parsed into it.
        return client().execute(
                buildAuthRequest(author),
                new TypeToken<ResultBundle>() {},
                callback);
    }

    //endregion

    //region External login

    private static final ApiRequest<RequestSignature> buildExtAccountRequest(RequestSignature credentials) {
        final RequestConfig requestConfig = client().copyRequestConfig().build();
        // Same shape as the basic login, but it carries a RequestSignature and goes to
        // basePath/auth/ext_account.
        return ApiRequest.<RequestSignature>put(RequestBody.createJson(credentials))
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "auth", "ext_account");
    }

    public static final RequestFuture<RequestSignature, ResultBundle> loginExternal(
            RequestSignature credentials, RequestCallback<RequestSignature, ResultBundle> callback) {

        return client().execute(
                buildExtAccountRequest(credentials),
                new TypeToken<ResultBundle>() {},
                callback);
    }

    //endregion

    //region YunJing login

    private static final ApiRequest<SecureValue> buildYunJingRequest(SecureValue credentials) {
        // Unlike the other builders here, no RequestConfig is set. The path is also passed as the
        // single segment auth/yun_jing instead of as two segments.
        return ApiRequest.<SecureValue>put(RequestBody.createJson(credentials))
                .setPath(client().basePath, "auth/yun_jing");
    }

    public static final RequestFuture<SecureValue, ResultBundle> loginYunJing(
            SecureValue credentials, RequestCallback<SecureValue, ResultBundle> callback) {

        return client().execute(
                buildYunJingRequest(credentials),
                new TypeToken<ResultBundle>() {},
                callback);
    }

    //endregion

    //region Retrieve password

    private static final ApiRequest<Contact> buildPasswordRequest(Contact contact) {
        final RequestConfig requestConfig = client().copyRequestConfig().build();
        // The only POST in this class: retrieval posts the Contact to basePath/auth/password,
        // while resetPassword PUTs to that same path.
        return ApiRequest.<Contact>post(RequestBody.createJson(contact))
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "auth", "password");
    }

    public static final RequestFuture<Contact, Message2> retrievePassword(
            Contact contact, RequestCallback<Contact, Message2> callback) {

        // The reply is parsed as Message2, not ResultBundle.
        return client().execute(
                buildPasswordRequest(contact),
                new TypeToken<Message2>() {},
                callback);
    }

    //endregion

    //region Reset password

    private static final ApiRequest<EncodedEntry> buildResetRequest(EncodedEntry entry) {
        final RequestConfig requestConfig = client().copyRequestConfig().build();
        // PUT to basePath/auth/password, the path retrievePassword POSTs to.
        return ApiRequest.<EncodedEntry>put(RequestBody.createJson(entry))
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "auth", "password");
    }

    public static final RequestFuture<EncodedEntry, Void> resetPassword(
            EncodedEntry entry, RequestCallback<EncodedEntry, Void> callback) {

        // No TypeToken is given, in line with the Void result type.
        return client().execute(
                buildResetRequest(entry),
                null,
                callback);
    }

    //endregion
}
