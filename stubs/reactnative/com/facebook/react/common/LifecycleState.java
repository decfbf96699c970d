// Stand-in for React Native's LifecycleState: the host states a ReactInstanceManager moves its
// React context through (created, paused, resumed).
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED,
}
