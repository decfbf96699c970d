/*
 * Saves and reloads face pictures by file name, always as JPEG, in the "face" folder from
 * BitmapUtil.getImagePath.
 */
package com.wt.here.t.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 人脸采集图片的保存与读取，按文件名存放在 BitmapUtil 的 "face" 目录里。
 */
public class ImageSaveUtil {

    /**
     * 以 JPEG 保存采集到的图片，返回文件路径；保存失败返回 null。
     */
    public static String saveCameraBitmap(Context context, Bitmap bitmap, String fileName) {
        File file = new File(BitmapUtil.getImagePath("face", context), fileName);
        // Any save failure, including a null bitmap, comes back as null rather than a path.
        return BitmapUtil.saveBitmapJpeg(file.getAbsolutePath(), bitmap) ? file.getAbsolutePath() : null;
    }

    /**
     * 读出之前保存的采集图片；没有时返回 null。
     */
    public static Bitmap loadCameraBitmap(Context context, String fileName) {
        File file = new File(BitmapUtil.getImagePath("face", context), fileName);
        // The exists check skips decoding for absent files; decodeFile can still return null for
        // an unreadable one.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }
}
