package stubs.phone;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Part of the phone that Robolectric (the host here) leaves out: its camera answers. autoFocus
 * reports focus, and takePicture hands the JPEG callback a frame of the picture size and JPEG
 * quality set in the camera's parameters (the scene is blank), each on the camera's looper as
 * Android does. Registered for every run in robolectric.properties; the cameras themselves (a back
 * and a front one) are put in by PhonePlugin.
 */
@Implements(Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {
    @RealObject private Camera realCamera;

    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        post(() -> invokeAutoFocusCallback(true, realCamera));
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Camera.Parameters parameters = realCamera.getParameters();
        Camera.Size size = parameters.getPictureSize();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        Bitmap.createBitmap(size.width, size.height, Bitmap.Config.RGB_565)
                .compress(Bitmap.CompressFormat.JPEG, parameters.getJpegQuality(), frame);
        post(() -> {
            if (shutter != null) shutter.onShutter();
            if (raw != null) raw.onPictureTaken(null, realCamera);
            if (jpeg != null) jpeg.onPictureTaken(frame.toByteArray(), realCamera);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper()).post(r);
    }
}
