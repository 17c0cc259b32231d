/*
 * Helpers for photos on disk that can be chained: readPictureDegree gets the EXIF rotation,
 * getimage decodes a downsampled bitmap, rotaingImageView turns it upright and ImageCrop cuts out
 * the centered square.
 */
package com.android.packagelib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 本地图片处理：EXIF 旋转角度、按比例采样读取、旋转、居中裁成正方形.
 */
public class ImageUtil {

    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;

    /**
     * 读取图片 EXIF 中的旋转角度（0、90、180、270）.
     */
    public int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing orientation tag yields ORIENTATION_NORMAL, which maps to 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Mirrored or transposed orientations fall through to 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 按 2 的幂采样读取，使宽不超过 480、高不超过 800；读不出时为 null.
     */
    public Bitmap getimage(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // For a 3000×4000 photo, a sample of 4 still gives 750×1000, so the loop stops at 8, which
        // gives 375×500.
        while (opts.outWidth / sample > MAX_WIDTH || opts.outHeight / sample > MAX_HEIGHT) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        // The second decode loads pixels at the chosen scale; doubling keeps the sample a power of
        // two, which the decoder handles exactly.
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * 顺时针旋转 angle 度；没有图片（null）时仍为 null.
     */
    public Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // filter true smooths the rotated pixels, and the result takes the rotated bounds: 480×800
        // turned 90 degrees becomes 800×480.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 以中心裁成边长为短边的正方形.
     */
    public Bitmap ImageCrop(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int side = Math.min(w, h);
        // For 480×800 the side is 480 and the crop starts at (0, 160).
        return Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
    }
}
