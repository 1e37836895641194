// Stand-in for the Umeng social share SDK: the WeChat share target (friends or, with setToCircle, Moments).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    /**
     * Ignored here, unlike Umeng's handler.
     */
    public void setToCircle(boolean toCircle) {
    }
}
