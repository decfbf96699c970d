package com.wt.here.t.face;

/**
 * Stand-in for the camera face capture with liveness actions (Baidu face liveness, App.livenessList):
 * there is no camera, so no action can be watched; it captures and returns the picture the same way
 * as FaceDetectExpActivity ("imageFilePath").
 */
public class FaceLivenessExpActivity extends FaceDetectExpActivity {
}
