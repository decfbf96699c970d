// Stand-in for React Native's DeviceEventManagerModule: holds RCTDeviceEventEmitter, through which
// native code sends named events to the JS side. With no JS engine here, each emitted event is
// logged and kept in order, so it can be read back.
package com.facebook.react.modules.core;

import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class DeviceEventManagerModule {

    public static class RCTDeviceEventEmitter {
        private final List<Pair<String, Object>> mEmittedEvents = new ArrayList<>();

        public void emit(String eventName, Object data) {
            Log.i("ReactNative", "emit " + eventName + ": " + data);
            mEmittedEvents.add(Pair.create(eventName, data));
        }

        /**
         * Every event emitted so far, oldest first: name and data.
         */
        public List<Pair<String, Object>> getEmittedEvents() {
            return mEmittedEvents;
        }
    }
}
