package stubs.phone;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

/**
 * Part of the phone that Robolectric (the host here) leaves out: a stream decoded with
 * Options.inBitmap lands in that bitmap, reconfigured to the image's size, and the decoder returns
 * it, as Android does (Fresco's decoder hands in a bitmap of its pool). Registered for every run
 * in robolectric.properties, in place of Robolectric's legacy graphics; native graphics (the start
 * command) decode into inBitmap themselves.
 */
@Implements(value = BitmapFactory.class, shadowPicker = ShadowPhoneBitmapFactory.Picker.class)
public class ShadowPhoneBitmapFactory extends ShadowBitmapFactory {
    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowPhoneBitmapFactory.class, ShadowNativeBitmapFactory.class);
        }
    }

    @Implementation
    protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
        Bitmap decoded = ShadowBitmapFactory.decodeStream(is, outPadding, opts);
        Bitmap into = opts == null ? null : opts.inBitmap;
        if (decoded == null || into == null) {
            return decoded;
        }
        int w = decoded.getWidth(), h = decoded.getHeight();
        int[] pixels = new int[w * h];
        decoded.getPixels(pixels, 0, w, 0, 0, w, h);
        into.reconfigure(w, h, decoded.getConfig());
        into.setPixels(pixels, 0, w, 0, 0, w, h);
        return into;
    }
}
