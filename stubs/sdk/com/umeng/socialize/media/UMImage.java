// Stand-in for the Umeng social share SDK: an image given by resource id.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, int resId) {
    }
}
