package com.dravavo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.dravavo.device.ImageLoader;

import java.io.File;

/**
 * Turns a stored image into a Bitmap: a file path, or the image bytes as Base64 text.
 */
public class ImageDecoder {

    public static Bitmap decodeFile(String path) {
        return ImageLoader.decodeFile(new File(path));
    }

    public static Bitmap decode(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // Base64.decode throws IllegalArgumentException on malformed text. decodeByteArray returns
        // null when the bytes are not an image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
