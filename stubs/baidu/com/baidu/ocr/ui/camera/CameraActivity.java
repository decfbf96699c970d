// Stand-in for Baidu OCR UI's camera activity (camera capture of a card). There is no camera: it writes
// the "captured" picture as a JPEG to the KEY_OUTPUT_FILE_PATH it is started with and returns
// RESULT_OK with the content type, as a real capture would. The picture is a copy of the file named by
// the extra "pictureFilePath" when the starter (a test, say) supplies one, else a plain card-sized
// bitmap. Quality control (KEY_NATIVE_ENABLE) is only on while CameraNativeHelper is initialised.
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CameraActivity extends Activity {
    public static final String KEY_OUTPUT_FILE_PATH = "outputFilePath";
    public static final String KEY_NATIVE_ENABLE = "nativeEnable";
    public static final String KEY_NATIVE_MANUAL = "nativeEnableManual";
    public static final String KEY_CONTENT_TYPE = "contentType";
    public static final String CONTENT_TYPE_ID_CARD_FRONT = "IDCardFront";

    private static final String TAG = "CameraActivity";
    private static final String KEY_PICTURE_FILE_PATH = "pictureFilePath";
    /** An ID card is 85.6 mm x 54 mm. */
    private static final int CARD_WIDTH = 856;
    private static final int CARD_HEIGHT = 540;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String outputPath = intent.getStringExtra(KEY_OUTPUT_FILE_PATH);
        String contentType = intent.getStringExtra(KEY_CONTENT_TYPE);
        boolean qualityControl = intent.getBooleanExtra(KEY_NATIVE_ENABLE, false) && CameraNativeHelper.isInitialized();
        Log.d(TAG, "contentType=" + contentType + " 本地质量控制" + (qualityControl ? "开启" : "未开启"));
        if (outputPath == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            File out = new File(outputPath);
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            String picture = intent.getStringExtra(KEY_PICTURE_FILE_PATH);
            if (picture != null) {
                copy(new File(picture), out);
            } else {
                writePlainPicture(out);
            }
            Intent result = new Intent();
            result.putExtra(KEY_CONTENT_TYPE, contentType);
            setResult(RESULT_OK, result);
        } catch (IOException e) {
            Log.e(TAG, "保存照片失败: " + e.getMessage());
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static void writePlainPicture(File out) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(CARD_WIDTH, CARD_HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0xDD, 0xE8, 0xF0));
        OutputStream os = new FileOutputStream(out);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
                throw new IOException("JPEG编码失败");
            }
        } finally {
            os.close();
            bitmap.recycle();
        }
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream os = new FileOutputStream(to);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    os.write(buf, 0, n);
                }
            } finally {
                os.close();
            }
        } finally {
            in.close();
        }
    }
}
