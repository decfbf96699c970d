package com.wt.here.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享工具
 */
public class WXUtil {

	/**
	 * 图片压缩为JPEG字节（微信缩略图）
	 * @param needRecycle 转换后是否回收图片
	 * @param quality JPEG质量 0-100
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle, int quality) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
