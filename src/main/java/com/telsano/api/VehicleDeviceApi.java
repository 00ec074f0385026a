package com.telsano.api;

import com.google.gson.reflect.TypeToken;
import com.telsano.data.Endpoint;
import com.telsano.data.Section;
import com.telsano.http.ApiRequest;
import com.telsano.http.RequestBody;
import com.telsano.http.RequestCallback;
import com.telsano.http.RequestFuture;

import org.apache.http.client.config.RequestConfig;

public final class VehicleDeviceApi {
    private static final ApiClient client() {
        return ApiClient.getInstance();
    }

    //region Bind device to vehicle

    private static final ApiRequest<Endpoint> buildDeviceRequest(String vehicleId, Endpoint device) {
        final RequestConfig requestConfig = client().copyRequestConfig().build();
        // Binding is a PUT to vehicles/{vehicleId}/device; the vehicle is named only in the path
        // and the device is the binary body; no device (unbinding) is sent as an empty one.
        return ApiRequest.<Endpoint>put(RequestBody.createJson(device != null ? device : new Endpoint()))
                .setRequestConfig(requestConfig)
                .setPath(client().basePath, "vehicles", vehicleId, "device");
    }

    public static final RequestFuture<Endpoint, Section> bindVehicleDevice(
            String vehicleId, Endpoint device, RequestCallback<Endpoint, Section> callback) {

        // The response is a Section.
        return client().execute(
                buildDeviceRequest(vehicleId, device),
                new TypeToken<Section>() {},
                callback);
    }

    //endregion
}
