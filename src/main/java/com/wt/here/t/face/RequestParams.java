/*
 * Supplies request parameters as string pairs, file pairs and a JSON string.
 */
package com.wt.here.t.face;

import java.io.File;
import java.util.Map;

/**
 * 请求的参数
 */
public interface RequestParams {

    Map<String, String> getStringParams();

    Map<String, File> getFileParams();

    String getJsonParams();

}
