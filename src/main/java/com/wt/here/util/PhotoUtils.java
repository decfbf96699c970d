package com.wt.here.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 相册选图的Uri转为文件路径
 */
public class PhotoUtils {

	/**
	 * Android 4.4 及以上：file Uri、文档Uri、媒体库Uri 转为文件路径；
	 * 取不到可读路径时把图片复制到缓存目录，返回复制文件的路径
	 */
	public static String getPath_above19(Context context, Uri uri) {
		String path = null;
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			path = uri.getPath();
		} else if (DocumentsContract.isDocumentUri(context, uri)) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && "primary".equalsIgnoreCase(split[0])) {
				path = Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && "image".equals(split[0])) {
				path = getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{split[1]});
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			path = getDataColumn(context, uri, null, null);
		}
		if (path == null || !new File(path).canRead()) {
			path = copyToCache(context, uri);
		}
		return path;
	}

	/**
	 * 查询 _data 列（文件路径）
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex("_data");
				return index < 0 ? null : cursor.getString(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private static String copyToCache(Context context, Uri uri) {
		File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			// copyInputStreamToFile 会关闭输入流
			FileUtils.copyInputStreamToFile(in, file);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
