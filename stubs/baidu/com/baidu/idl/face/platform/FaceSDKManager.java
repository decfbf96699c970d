// Stand-in for Baidu face's SDK manager (licensed on-device face detection). initialize records the
// licence id and licence file it is given; a Baidu face licence can only be verified by Baidu's
// licence check, which is not here, so it is logged as not authorised and the start goes on.
// It keeps the FaceConfig the app reads and sets.
package com.baidu.idl.face.platform;

import android.content.Context;
import android.util.Log;

public class FaceSDKManager {
    private static final String TAG = "FaceSDKManager";
    private static FaceSDKManager instance;

    private String licenseId;
    private String licenseFileName;
    private FaceConfig faceConfig = new FaceConfig();

    private FaceSDKManager() {
    }

    public static synchronized FaceSDKManager getInstance() {
        if (instance == null) {
            instance = new FaceSDKManager();
        }
        return instance;
    }

    public void initialize(Context context, String licenseId, String licenseFileName) {
        this.licenseId = licenseId;
        this.licenseFileName = licenseFileName;
        Log.w(TAG, "人脸授权未通过: licenseId=" + licenseId + " licenseFile=" + licenseFileName + "（无法验证授权）");
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig faceConfig) {
        this.faceConfig = faceConfig;
    }
}
