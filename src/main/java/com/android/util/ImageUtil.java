/*
 * Places files under the app-specific storage directory, saves streams as images, and loads
 * bitmaps bounded by a longest-side limit. Loading decodes in two steps: first a power-of-two
 * sample size chosen from the bounds, then an exact scale down, which keeps the full-size image
 * out of memory. getDir depends on AppCc.INSTANCE and so on the Application having been created.
 */
package com.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.AppCc;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtil {

	/** getMaxSizeBitmap的maxSize不大于0时，图片长边的上限 */
	private static final int DEFAULT_MAX_SIZE = 1280;

	/**
	 * 应用文件目录下的子目录(外部存储不可用时用内部存储)
	 */
	public static File getDir(String name) {
		// getExternalFilesDir returns null when external storage is unavailable, hence the
		// fallback to internal storage.
		File root = AppCc.INSTANCE.getExternalFilesDir(null);
		if (root == null) {
			root = AppCc.INSTANCE.getFilesDir();
		}
		return new File(root, name);
	}

	/**
	 * 子目录dir中名为fileName的文件，目录不存在时创建
	 */
	public static File getFileInDir(String dir, String fileName) {
		File folder = getDir(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return new File(folder, fileName);
	}

	/**
	 * 把输入流写入images目录下的新文件，失败返回null
	 */
	public static File createImgByInputStream(String fileName, InputStream in) {
		// An existing file with the same name is overwritten.
		File file = getFileInDir("images", fileName);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			IOUtils.copy(in, out);
			return file;
		} catch (IOException e) {
			ALog.e(e);
			return null;
		} finally {
			// Both streams are closed on every path, so the caller's InputStream is consumed and
			// closed here.
			IOUtils.closeQuietly(out);
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * 按比例缩小读取图片，长边不超过maxSize(不大于0时为1280)，文件不存在或不是图片时返回null
	 */
	public static Bitmap getMaxSizeBitmap(File file, int maxSize) {
		if (file == null || !file.exists()) {
			return null;
		}
		int max = maxSize > 0 ? maxSize : DEFAULT_MAX_SIZE;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The bounds-only decode fills outWidth and outHeight without loading pixels; for a
		// non-image they are negative, the loop never runs, and the full decode below returns
		// null.
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		// Doubles the sample while the halved side still reaches max. Example: 4000×3000 with max
		// 1280: 4000/2 = 2000 ≥ 1280 gives 2, then 4000/4 = 1000 stops, so about 2000×1500 is
		// decoded.
		while (longSide / (sampleSize * 2) >= max) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (bitmap == null) {
			return null;
		}
		int bigSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (bigSide > max) {
			// Continuing the example, 1280/2000 = 0.64 scales the image to 1280×960.
			float scale = (float) max / bigSide;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			// createScaledBitmap may return the source itself, which must not be recycled.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			return scaled;
		}
		return bitmap;
	}

	/**
	 * 下载网络图片(在子线程调用)，失败返回null
	 */
	public static Bitmap getBitmap(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 10-second limits on connecting and on reading; a timeout is an IOException and
			// yields null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			in = conn.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			ALog.e(e);
			return null;
		} finally {
			IOUtils.closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
