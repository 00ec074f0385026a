package stubs.phone;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Part of the phone that Robolectric (the host here) leaves out: its camera app. It answers
 * MediaStore.ACTION_IMAGE_CAPTURE by taking a picture with the back camera (ShadowPhoneCamera) at
 * JPEG quality 90, writes the JPEG to the intent's EXTRA_OUTPUT uri and finishes with RESULT_OK.
 * install() puts it in the package manager (the start command does), where an app's intent finds it.
 */
public class PhoneCameraApp extends Activity {
    public static void install(Context context) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ComponentName camera = new ComponentName("com.android.camera", PhoneCameraApp.class.getName());
        pm.addActivityIfNotPresent(camera);
        pm.addIntentFilterForActivity(camera, new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setJpegQuality(90);
        camera.setParameters(parameters);
        camera.takePicture(null, null, (jpeg, c) -> {
            c.release();
            Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                out.write(jpeg);
                setResult(RESULT_OK);
            } catch (IOException e) {
                // not saved: the result stays RESULT_CANCELED
            }
            finish();
        });
    }
}
