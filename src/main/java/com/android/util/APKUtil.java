/*
 * Downloads an APK from a URL on its own thread into a temporary file under the app's external
 * files folder. Each chunk read sends the CS download codes to the caller's Handler. When the
 * stream ends, the file is renamed to a name built from the version. The download thread writes
 * progress and percent, and the caller reads them through the getters; intercept, called from
 * another thread, stops the loop. The expected order is construct, downloadApk, wait for
 * DOWN_OVER, then installApk, which only succeeds once the renamed file exists.
 */
package com.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import androidx.core.content.FileProvider;

import com.android.AppCc;
import com.android.CS;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class APKUtil {

	private Thread downLoadThread;
	private Handler mHandler;
	private int progress;
	private boolean interceptFlag = false;
	private String apkUrl;
	private String version;
	private int percent;

	/**
	 * Ends with a slash, so file names can be appended directly.
	 */
	private final String savePath = AppCc.INSTANCE.getExternalFilesDir(null) + "/Sphere/";
	private final String saveFileNameTemp = savePath + "Sphere_latest_version.apk.temp";

	/**
	 *
	 * @param version  版本号
	 * @param apkUrl  apk下载路径
	 */
	public APKUtil(String version, String apkUrl,Handler handler) {
		this.version = version;
		this.apkUrl = apkUrl;
		this.mHandler = handler;
	}

	public boolean sdCardExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Passing true makes the loop exit after the chunk it is writing. No DOWN_OVER is sent then,
	 * and the partial file keeps its temporary name.
	 */
	public void intercept(boolean mInterceptFlag) {
		this.interceptFlag = mInterceptFlag;
	}

	private Runnable mdownApkRunnable = new Runnable() {
		public void run() {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// The Content-Length is the denominator for progress: 240 bytes read of 1200 gives
				// 20.
				int length = conn.getContentLength();
				is = conn.getInputStream();

				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdir();
				}

				File apkFile = new File(saveFileNameTemp);
				apkFile.createNewFile();
				fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[480];
				// Progress is updated and DOWN_UPDATE sent before the end check, so every read,
				// including the final one, produces an update message.
				do {
					int numread = is.read(buf);
					count += numread;
					progress = (int) (((float) count / length) * 100);
					percent = (int) (((float) count / length) * 100);
					mHandler.sendEmptyMessage(CS.DOWN_UPDATE);
					// A read of 0 or less ends the download: the temp file is renamed to the
					// versioned name and DOWN_OVER is sent.
					if (numread <= 0) {
						// 下载完成通知安装
						apkFile.exists();
						apkFile.length();
						File aim = getSaveFile();
						apkFile.renameTo(aim);
						mHandler.sendEmptyMessage(CS.DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);
					fos.flush();
				} while (!interceptFlag);// 点击取消就停止下载.
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(CS.DOWN_FAIL);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(CS.DOWN_FAIL);
			} finally {
				// Closing here also covers the exception paths, and closeQuietly ignores errors
				// from streams that are already closed.
				IOUtils.closeQuietly(fos);
				IOUtils.closeQuietly(is);
			}
		}
	};

	public void downloadApk() {
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	public boolean installApk(Context context) {
		File apkfile = getSaveFile();
		if (!apkfile.exists()) {
			return false;
		}

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= 24) {
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri apkFileUri = FileProvider.getUriForFile(context,context.getPackageName() + ".provider",apkfile);
			i.setDataAndType(apkFileUri, "application/vnd.android.package-archive");
		} else {
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		}
		AppCc.INSTANCE.startActivity(i);
		return true;
	}

	/**
	 * For example, version "2.1" gives savePath + "container_2.1.apk".
	 */
	public File getSaveFile() {
		String fileName = "container_" + version + ".apk";
		File ret = new File(savePath + fileName);
		return ret;
	}
	public int getProgress() {
		return progress;
	}

	public int getPercent() {
		return percent;
	}
}
