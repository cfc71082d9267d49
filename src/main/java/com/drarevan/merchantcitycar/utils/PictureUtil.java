/*
 * Prepares a photo for upload by decoding it at reduced size and writing it to a temporary JPEG
 * file.
 */
package com.drarevan.merchantcitycar.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前的图片压缩
 */
public class PictureUtil {

    private static final int MAX_SIDE = 1280;

    /**
     * 把图片缩到长边不超过 1280 并压成 jpg 临时文件
     * @return 临时文件路径
     */
    public static String bitmapToPath(String srcPath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sample = 1;
        // Doubles the sample size until the long side fits. For 4000 x 3000 it tries 4000, then
        // 2000, then 1000, so sample becomes 4 and the bitmap decodes at about 1000 x 750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            throw new IOException("无法读取图片 " + srcPath);
        }
        File file = File.createTempFile("upload_", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            // Closing in finally releases the file even when compress throws.
            out.close();
        }
        return file.getPath();
    }
}
