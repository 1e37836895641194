// Stand-in for the Umeng social share SDK: one shared config; records the handlers added to it.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {
    private static final SocializeConfig config = new SocializeConfig();
    public final List<UMSsoHandler> SsoHandlers = new ArrayList<UMSsoHandler>();

    public static SocializeConfig getSocializeConfig() {
        return config;
    }

    /**
     * Ignores the platforms, which Umeng's config uses to choose the share panel's targets.
     */
    public void setPlatforms(SHARE_MEDIA... platforms) {
    }

    public void setSsoHandler(UMSsoHandler handler) {
        SsoHandlers.add(handler);
    }
}
