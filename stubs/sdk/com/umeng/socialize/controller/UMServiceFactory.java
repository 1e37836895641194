// Stand-in for the Umeng social share SDK: one service per descriptor, so a test gets the same object as the app.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
    private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

    public static synchronized UMSocialService getUMSocialService(String descriptor) {
        if (!services.containsKey(descriptor)) {
            services.put(descriptor, new UMSocialService());
        }
        return services.get(descriptor);
    }
}
