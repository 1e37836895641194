// Stand-in for the Umeng social share SDK: a share target; records its target URL and adds itself to the shared config.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSsoHandler {
    public String TargetUrl;

    public void setTitle(String title) {
    }

    public void setTargetUrl(String targetUrl) {
        TargetUrl = targetUrl;
    }

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }
}
