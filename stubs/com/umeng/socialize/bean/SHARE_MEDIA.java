// Stand-in for Umeng share / login (com.umeng.socialize): the platforms one can sign in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    WEIXIN
}
