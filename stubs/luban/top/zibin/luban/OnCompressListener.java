// Stand-in for Luban's OnCompressListener: the main-thread callbacks of one compression.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    /** Before the work starts. */
    void onStart();

    /** The compressed file in the target folder, or the original when it was left alone. */
    void onSuccess(File file);

    void onError(Throwable e);
}
