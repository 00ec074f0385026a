package com.telsano.api;

import android.content.Context;

/**
 * Process-wide client holder. getInstance returns null until one of the init methods has run.
 */
public final class ApiClient extends com.telsano.http.ApiClient {

    /** The URL base path of the REST service. */
    public final String basePath;

    /** The singleton instance of the client. */
    private static volatile ApiClient instance = null;

    /** Default base path used by {@link #init(String)}. */
    public static String baseUrl = "http://service.example/api";

    /**
     * Creates a new client.
     * 
     * @param baseUrl
     *            The base URL of the REST service.
     * @param basePath
     *            The URL base path of the REST service.
     */
    private ApiClient(String baseUrl, String basePath) {
        super(baseUrl);
        this.basePath = basePath;
    }

    /**
     * Returns the singleton instance.
     */
    public static final ApiClient getInstance() {
        // This read is not synchronized. The volatile field makes an instance set by init visible
        // to other threads.
        return instance;
    }

    /**
     * Initializes the singleton instance with the default base path.
     */
    public static final void init(String baseUrl) {
        // The static field baseUrl is passed as the basePath argument here, not as the service
        // URL.
        init(baseUrl, ApiClient.baseUrl);
    }

    /**
     * Initializes the singleton instance with the app's package name as User-Agent.
     */
    public static final void init(Context context) {
        init(context.getPackageName());
    }

    /**
     * Each call replaces the instance. Code that already holds the previous instance keeps using
     * it.
     */
    public synchronized static final void init(String baseUrl,
            String basePath) {
        instance = new ApiClient(baseUrl, basePath);
    }

}
