// Stand-in for Facebook's SoLoader, part of the React Native stand-in: the real one unpacks and loads the
// engine's native libraries, which this machine cannot run (under Robolectric its init fails on a null
// nativeLibraryDir). The JavaScript engine is not run here, so there is nothing to load.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {

    public static void init(Context context, boolean nativeExopackage) {
        // no native libraries to load for the stand-in engine
    }
}
