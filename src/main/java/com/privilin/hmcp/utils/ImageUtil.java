package com.privilin.hmcp.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageUtil {

    /**
     * Returns the bitmap turned clockwise by degrees. When a new bitmap is made the source is
     * recycled; on failure the source is returned unchanged.
     */
    public static Bitmap adjustBitmapRotation(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        try {
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        } catch (OutOfMemoryError | IllegalArgumentException e) {
            LogUtils.e("ImageUtil", "adjustBitmapRotation:" + e.getMessage());
            return bitmap;
        }
    }
}
