package com.wt.here.t.face;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

/**
 * Stand-in for the camera face capture (Baidu face detection): there is no camera here, so it
 * "captures" a plain picture, saves it as best_head.jpg through ImageSaveUtil and returns RESULT_OK
 * with its path in "imageFilePath"; if the picture cannot be saved it returns RESULT_CANCELED.
 */
public class FaceDetectExpActivity extends Activity {
    public static final String BEST_HEAD_FILE_NAME = "best_head.jpg";
    private static final int WIDTH = 480;
    private static final int HEIGHT = 640;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap head = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        head.eraseColor(Color.rgb(0xF2, 0xD6, 0xC4));
        String path = ImageSaveUtil.saveCameraBitmap(this, head, BEST_HEAD_FILE_NAME);
        head.recycle();
        if (path != null) {
            Intent data = new Intent();
            data.putExtra("imageFilePath", path);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
