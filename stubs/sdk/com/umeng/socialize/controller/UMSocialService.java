// Stand-in for the Umeng social share SDK: records the content to share; openShare only counts, it opens nothing.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
    public String ShareContent;
    public int OpenShareCount;

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void setShareContent(String content) {
        ShareContent = content;
    }

    /**
     * Drops the image, which Umeng's service attaches to the share.
     */
    public void setShareImage(UMImage image) {
    }

    public void openShare(Activity activity, boolean forceLogin) {
        OpenShareCount++;
    }
}
