/*
 * Compresses one image file with the Luban library and reports the result through a callback. A
 * progress dialog is shown when Luban calls onStart and dismissed on success or error, after the
 * caller's listener has run. Files under ignoreBy KB are left alone through Luban's ignoreBy, and
 * the filter keeps empty paths and GIFs out of compression. Compressed output is written to
 * uploadDir.
 */
package com.wt.here.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.util.ALog;
import com.android.widgets.DialogProgress;
import com.wt.here.R;

import java.io.File;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 图片压缩
 */
public class ImageCompression {

    /**
     * Luban压缩
     * @param context
     * @param file 需要压缩的文件
     * @param ignoreBy 忽略小于多少KB的压缩
     * @param uploadDir 压缩后的文件存储的文件夹
     * @param onImageCompressionListener 压缩监听
     */
    public static void LubanImage(final Context context, File file,
                                  int ignoreBy, String uploadDir,
                                  final OnImageCompressionListener onImageCompressionListener) {
        // Integer division logs whole KB only, e.g. 1,536,000 bytes logs as 1500KB.
        ALog.e("压缩开始前的大小<><><><><>:"+file.length()/1024+"KB");
        final DialogProgress progressDialog = new DialogProgress(context, R.style.dialog, "请稍等...");
        // The dialog cannot be closed by tapping outside, so it stays up until onSuccess or
        // onError dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        Luban.with(context)
                .load(file)
                .ignoreBy(ignoreBy)/*小于多少KB不压缩*/
                .setTargetDir(uploadDir)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // The check ignores case, so ".GIF" also matches; returning false tells
                        // Luban not to compress that path.
                        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // 压缩开始前调用，启动 loading UI
                        ALog.e("压缩开始==================================");
                        progressDialog.show();
                    }

                    @Override
                    public void onSuccess(File file) {
                        ALog.e("Luban压缩的大小<><><><><><><>:"+file.length()/1024+"KB");
                        // 压缩成功后调用，返回压缩后的图片文件
                        if (onImageCompressionListener != null) {
                            // The listener may be null; when set, it runs before the dialog is
                            // dismissed, so anything it shows appears while the dialog is still
                            // up.
                            onImageCompressionListener.onSuccess(file);
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        ALog.e("压缩结束==================================");
                        e.printStackTrace();
                        if (onImageCompressionListener != null) {
                            // Errors are forwarded unchanged; the stack trace is printed first,
                            // and the dialog is still dismissed afterwards.
                            onImageCompressionListener.onError(e);
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }).launch();
    }
    /**
     * Caller's callback; exactly one of its methods fires for each compression, with the output
     * file or the failure.
     */
    public interface OnImageCompressionListener {
        void onSuccess(File file);
        void onError(Throwable e);
    }

}
