// Stand-in for react-native-gesture-handler's RNGestureHandlerEnabledRootView: a ReactRootView
// that would route touches to JS gesture handlers; with no JS here it is a plain ReactRootView.
package com.swmansion.gesturehandler.react;

import android.content.Context;

import com.facebook.react.ReactRootView;

public class RNGestureHandlerEnabledRootView extends ReactRootView {
    public RNGestureHandlerEnabledRootView(Context context) {
        super(context);
    }
}
