/*
 * Encodes bitmaps as JPEG bytes aimed at a size limit and can save them to external storage. Both
 * compressPhotoByte overloads start at quality 70 and step down by 10 until the bytes fit; the
 * three-argument one first scales the bitmap. makeTempFile uses the two-argument one and closes
 * its stream through closeIO.
 */
package com.renvefen.renvefen.imagecrop.zhaoweihua.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropUtil {//压缩图片
    /**
     * zoom fits the longer side to maxLength: 4000x3000 with maxLength 1000 gives zoom 0.25 and
     * 1000x750; squares use the height, and smaller bitmaps are enlarged.
     */
    public static byte[] compressPhotoByte(Bitmap bitmap, int maxLength, int maxSize) {
        int photoW = bitmap.getWidth();
        int photoH = bitmap.getHeight();
        float zoom = 1;
        if (photoW > photoH) {
            zoom = (float) maxLength / photoW;
        } else {
            zoom = (float) maxLength / photoH;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(zoom, zoom);
        Bitmap bmResultBitmap = Bitmap.createBitmap(bitmap, 0, 0, photoW, photoH, matrix, false);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 70;
        bmResultBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        int length = baos.size();
        // Passes encode at 70, 60, ..., 10, lowering quality after each; the loop stops at 0, so
        // bytes still over maxSize come from quality 10.
        while (quality != 0 && length > maxSize) {
            if (quality < 0) {
                quality = 0;
            }
            baos.reset();
            bmResultBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
            length = baos.size();
        }
        System.out.println("压缩后的图片大小：" + baos.size());
        return baos.toByteArray();
    }

    /*压缩*/
    public static byte[] compressPhotoByte(Bitmap bitmap, int maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 70;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        int length = baos.size();
        while (quality != 0 && length > maxSize) {
            if (quality < 0) {
                quality = 0;
            }
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
            length = baos.size();
        }
        System.out.println("压缩后的图片大小：" + baos.size());
        return baos.toByteArray();
    }

    /**
     * One try covers both, so an IOException from is.close() skips os.close(); errors are printed,
     * not thrown.
     */
    public static void closeIO(InputStream is, OutputStream os) {
        try {
            if (is != null)
                is.close();
            if (os != null)
                os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws a RuntimeException if external storage is unmounted; returns null if writing fails or
     * leaves the file empty.
     */
    public static File makeTempFile(Bitmap map, String path) {
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            FileOutputStream out = null;
            // The target is 200 * 1024 = 204800 bytes, which quality 10 may still exceed.
            byte[] data = compressPhotoByte(map, 200 * 1024);
            File file = new File(Environment.getExternalStorageDirectory(), path);
            try {
                out = new FileOutputStream(file);
                out.write(data);
                out.flush();
                if (file.exists() && file.length() > 0) {
                    return file;
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeIO(null, out);
            }
        } else {
            throw new RuntimeException("没有存储卡");
        }
        return null;
    }
}
