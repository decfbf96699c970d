/*
 * Builds picture folders under the app's private files directory and writes bitmaps into them.
 * getImagePath nests a named folder under getPath. Both public save methods choose a compression
 * format and pass to save, which creates parent folders, writes at quality 100 and reports success
 * as a boolean.
 */
package com.wt.here.t.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片目录与图片保存。图片都放在应用私有目录的 pictures 下，按用途分子目录。
 */
public class BitmapUtil {
    private static final String TAG = "BitmapUtil";

    /**
     * 图片根目录（不存在时创建），压缩后的图片也放在这里。
     */
    public static String getPath(Context context) {
        File dir = new File(context.getFilesDir(), "pictures");
        // mkdirs does nothing when the folder exists; its result is not checked, so the path is
        // returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * 某一用途的图片目录（不存在时创建），如 "idcard"、"images"。
     */
    public static String getImagePath(String folder, Context context) {
        File dir = new File(getPath(context), folder);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * 按文件后缀保存：.png 存 PNG，其余存 JPEG。
     */
    public static boolean saveBitmap(String filePath, Bitmap bitmap) {
        // Lower-casing makes the check ignore case: "a.PNG" saves as PNG, while "a.jpg" or a name
        // with no suffix saves as JPEG.
        Bitmap.CompressFormat format = filePath.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        return save(filePath, bitmap, format);
    }

    /**
     * 不论后缀都存 JPEG。
     */
    public static boolean saveBitmapJpeg(String filePath, Bitmap bitmap) {
        return save(filePath, bitmap, Bitmap.CompressFormat.JPEG);
    }

    private static boolean save(String filePath, Bitmap bitmap, Bitmap.CompressFormat format) {
        // A null bitmap returns false before any file or folder is touched.
        if (bitmap == null) {
            Log.e(TAG, "没有图片可保存: " + filePath);
            return false;
        }
        FileOutputStream out = null;
        try {
            File file = new File(filePath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            // The boolean from compress becomes the result; PNG ignores the quality value.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "保存图片失败: " + filePath, e);
            return false;
        } finally {
            // A close failure is only logged and does not change the value already returned.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "关闭文件失败: " + filePath, e);
                }
            }
        }
    }
}
