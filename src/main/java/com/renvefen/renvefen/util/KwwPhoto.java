/*
 * Shrinks a bitmap so its longer side is at most 852 pixels, keeping its aspect ratio; a smaller
 * bitmap still goes through createBitmap, with a scale of 1.
 */
package com.renvefen.renvefen.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class KwwPhoto {

    public static void main(String[] args){

    }

    public Bitmap zoomImage(Bitmap bitmapOrg) {
        // 获取这个图片的宽和高
        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();
        float porTemp;

        // Integer division makes this true exactly when width >= height, so squares take the width
        // branch; 1704x1000 gives 852/1704 = 0.5 (852x500), while 600x1200 gives 0 and then
        // 852/1200 ≈ 0.71.
        if((width/height) >= 1){
            if (width >= 852) {
                int newWidth = 852;
                // 计算缩放比例
                porTemp  = (float)newWidth / width;
            }else {
                porTemp = 1;
            }
        }else {
            if (height >= 852) {
                int newHeight = 852;
                // 计算缩放比例
                porTemp = (float)newHeight / height;
            }else {
                porTemp = 1;
            }
        }


        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(porTemp, porTemp);
        // 得到新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width,
                height, matrix, true);
        return resizedBitmap;
    }
}
