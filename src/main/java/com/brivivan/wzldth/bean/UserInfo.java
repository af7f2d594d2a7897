/*
 * Plain holder for a user profile returned by the network: real name and editable nickname, QQ and
 * WeChat profile fields, VIP level, numeric id, and push registration id, alias and tags.
 */
package com.brivivan.wzldth.bean;

public class UserInfo {
    //网络返回
    public String name; //真实姓名
    public String cname;//用户可修改的昵称
    public String telphone;
    public String pname;
    public String headpic;
    public String qqNickname;
    public String qqSex;
    public String wechartNickname;
    public String wechartHeadimgurl;
    public String wechartSex;
    public String figureurlQq1;
    public int vipFlag;//0：不是vip；1：是月度vip；2：是年度Vip
    public int id;


    public String jpushRegistrationId;
    public String jpushAlias;
    public String jpushTags;


}
