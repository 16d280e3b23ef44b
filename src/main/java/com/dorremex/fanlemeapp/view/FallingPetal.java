/*
 * Random falling-petal sprites: create picks a size, start position, speed, tilt and sway, then
 * takes a scaled copy of the given bitmap, reusing one from a static cache for the same width.
 */
package com.dorremex.fanlemeapp.view;

import android.graphics.Bitmap;

import java.util.HashMap;

public class FallingPetal {
    int width; //花瓣的宽度
    int height; //花瓣的高度
    float x; //花瓣在x方向的位置
    float y; //花瓣在y方向的位置
    float angle; //花瓣的旋转角度
    float fallSpeed; //花瓣下落速度
    float swayAngle; //用于计算花瓣左右飘落时的移动
    Bitmap bitmap; //花瓣Bitmap
    /**
     * The cache is keyed by width alone, so the first scaled bitmap made for a width serves every
     * later petal of that width, whatever source bitmap is passed.
     */
    static HashMap<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>(); //花瓣缓存

    static FallingPetal create(float screenWidth , Bitmap bitmap){
        FallingPetal fallingPetal = new FallingPetal();
        // Math.random is in [0,1), so width ends up between 20 and 59 pixels.
        fallingPetal.width = (int) (20 + (float) Math.random() * 40);
        // Height keeps the source aspect ratio; a 100x200 source at width 30 gives height 60.
        fallingPetal.height = (int) (((float) bitmap.getHeight() / bitmap.getWidth()) * fallingPetal.width);
        fallingPetal.x = (float) Math.random() * (screenWidth - fallingPetal.width);
        // The petal starts above the top edge, between one and two of its heights out of view.
        fallingPetal.y = -(fallingPetal.height + (float) Math.random() * fallingPetal.height);
        // Speed falls in [50,300), tilt in [-90,90) degrees and sway in [-45,45).
        fallingPetal.fallSpeed = 50 + (float) Math.random() * 250;
        fallingPetal.angle = (float) Math.random() * 180 - 90;
        fallingPetal.swayAngle = (float) Math.random() * 90 - 45;
        fallingPetal.bitmap = bitmapCache.get(fallingPetal.width);
        if (fallingPetal.bitmap == null) {//没找到缓存，缩放生成
            fallingPetal.bitmap = Bitmap.createScaledBitmap(bitmap, fallingPetal.width, fallingPetal.height, true);
            bitmapCache.put(fallingPetal.width, fallingPetal.bitmap );
        }
        return fallingPetal;
    }
}
