/*
 * Routes messages to static Handler slots that pages fill in. Each method wraps its content in a
 * Bundle under "content" and sends it with the caller's what code to one slot, except
 * handleMessage, which sends to both handler and handlerOther. A null slot drops the message
 * silently, so a page receives messages only while its slot is set.
 */
package com.wt.here.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 推送及页面间消息的分发：页面在显示时登记自己的Handler，消息以 what=消息码、
 * Bundle "content"=内容 送到登记的Handler；没有登记的消息丢弃
 * 20 推送提示、21 打开推送目标页、22 版本检查、26 设置页版本检查 -> handler（及handlerOther）
 * 29 运单刷新 -> handlerWaybillRefresh，30 底部标签显示 -> handlerTab，31 拨打电话号码 -> handlerCallPhoneRefresh
 */
public class JPushHandler {
    /** 当前页面（BaseT、SettingT） */
    public static Handler handler;
    /** 我的页面（UserT） */
    public static Handler handlerOther;
    /** 首页底部标签（TabMainActivity） */
    public static Handler handlerTab;
    /** 首页拨号（TabMainActivity） */
    public static Handler handlerCallPhoneRefresh;
    /** 运单页（TaskLT） */
    public static Handler handlerWaybillRefresh;

    public static void handleMessage(int what, String content) {
        Bundle data = new Bundle();
        data.putString("content", content);
        // The same bundle is passed to both slots; send copies it per message, so each receiver
        // gets its own.
        send(handler, what, data);
        send(handlerOther, what, data);
    }

    public static void handleMessageTab(int what, boolean content) {
        Bundle data = new Bundle();
        data.putBoolean("content", content);
        send(handlerTab, what, data);
    }

    public static void handleMessageCallPhoneRefresh(int what, String content) {
        Bundle data = new Bundle();
        data.putString("content", content);
        send(handlerCallPhoneRefresh, what, data);
    }

    public static void handlerWaybillRefresh(int what, int content) {
        Bundle data = new Bundle();
        data.putInt("content", content);
        send(handlerWaybillRefresh, what, data);
    }

    private static void send(Handler target, int what, Bundle data) {
        if (target == null) {
            return;
        }
        // Message.obtain takes a pooled message with its target already set, and sendMessage
        // queues it on that handler's thread.
        Message msg = Message.obtain(target, what);
        // The copy keeps the two messages sent by handleMessage from sharing one mutable Bundle.
        msg.setData(new Bundle(data));
        target.sendMessage(msg);
    }
}
