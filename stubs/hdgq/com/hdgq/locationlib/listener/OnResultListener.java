// Stand-in for the freight-platform location SDK's callback: onSuccess with the shipping notes
// concerned, or onFailure with an error code and message.
package com.hdgq.locationlib.listener;

import com.hdgq.locationlib.entity.ShippingNoteInfo;

import java.util.List;

public interface OnResultListener {
    void onSuccess(List<ShippingNoteInfo> list);

    void onFailure(String errorCode, String errorMsg);
}
