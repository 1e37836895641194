// Stand-in for the Umeng social share SDK: a share target.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
