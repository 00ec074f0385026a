/*
 * Keeps each value as a file named after the key's hashCode under a folder of the cache dir. Every
 * write goes through write, which puts an 8-byte expiry timestamp in milliseconds before the
 * payload. Every read goes through read, which checks that stamp first. Strings are stored as raw
 * bytes, ints as serialized Integers and bitmaps as PNG with a lifetime. The getAs methods decode
 * the payload back and return null when the file is missing, expired or unreadable.
 */
package com.telsano.playtour;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * File cache of the start-up adverts, one file per key in a folder of the app's cache dir. Each
 * file holds its expiry time (0 = never) and the value; an expired entry reads as null and is
 * deleted.
 */
public class AdCache {

    private final File dir;

    private AdCache(File dir) {
        this.dir = dir;
        // Creates the folder up front so that later writes can open files in it.
        dir.mkdirs();
    }

    public static AdCache get(Context context, String cacheName) {
        return new AdCache(new File(context.getCacheDir(), cacheName));
    }

    public void put(String key, String value) {
        // Both this and getAsString use the platform default charset; an expiry of 0 keeps the
        // entry until it is overwritten.
        write(key, value.getBytes(), 0);
    }

    public void put(String key, int value) {
        // Read it back with getAsObject and cast the result to Integer.
        putObject(key, Integer.valueOf(value));
    }

    /**
     * Keeps the bitmap for saveTime seconds.
     */
    public void put(String key, Bitmap value, int saveTime) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        value.compress(Bitmap.CompressFormat.PNG, 100, out);
        // For example, saveTime 60 stored at time T expires at T + 60000; the 1000L factor makes
        // the multiplication long, so large saveTime values do not overflow int.
        write(key, out.toByteArray(), System.currentTimeMillis() + saveTime * 1000L);
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        return data == null ? null : new String(data);
    }

    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new java.io.ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure to deserialize gives null, the same as a missing entry.
            return null;
        }
    }

    public Bitmap getAsBitmap(String key) {
        byte[] data = read(key);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private void putObject(String key, Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            write(key, bytes.toByteArray(), 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File fileOf(String key) {
        // Keys with equal hashCode map to the same file, so the later put replaces the earlier
        // one.
        return new File(dir, String.valueOf(key.hashCode()));
    }

    private void write(String key, byte[] data, long expiresAt) {
        try {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(fileOf(key)));
            try {
                // read expects exactly this 8-byte long ahead of the payload.
                out.writeLong(expiresAt);
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private byte[] read(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                long expiresAt = in.readLong();
                // For example, an entry stamped T + 60000 and read at T + 60001 is past its time,
                // so its file is removed.
                if (expiresAt != 0 && expiresAt < System.currentTimeMillis()) {
                    in.close();
                    file.delete();
                    return null;
                }
                // The payload length is the file size minus the 8-byte header.
                byte[] data = new byte[(int) file.length() - 8];
                in.readFully(data);
                return data;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
