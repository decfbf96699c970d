// Stand-in for Baidu face's liveness actions: the actions a liveness check asks the user to do.
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    /** 眨眼 */
    Eye,
    /** 张嘴 */
    Mouth
}
