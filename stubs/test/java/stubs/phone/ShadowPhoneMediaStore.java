package stubs.phone;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

/**
 * Part of the phone that Robolectric (the host here) leaves out: its media store scans a file on
 * demand (MediaStore.scanFile, which Android calls when an app of SDK 29 or below hands a file://
 * EXTRA_OUTPUT to another app): the file gets a row of Robolectric's media provider, found again
 * when scanned again, and the answer is its content uri, which opens that file. Registered for every
 * run in robolectric.properties.
 */
@Implements(MediaStore.class)
public class ShadowPhoneMediaStore extends ShadowMediaStore {
    @Implementation
    protected static Uri scanFile(ContentResolver resolver, File file) {
        Uri files = MediaStore.Files.getContentUri("external");
        String path = file.getAbsolutePath();
        try (Cursor row = resolver.query(files, new String[] {MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[] {path}, null)) {
            if (row.moveToFirst()) {
                return ContentUris.withAppendedId(files, row.getLong(0));
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        Uri uri = resolver.insert(files, values);
        values.clear();
        values.put(MediaStore.MediaColumns.DATA, path);
        resolver.update(uri, values, null, null);
        return uri;
    }
}
