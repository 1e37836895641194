// Stand-in for the Umeng social share SDK: a share target.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }
}
