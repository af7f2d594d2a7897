/*
 * Wraps one history entry that is either an incoming-call task or an SMS task, tagged by type with
 * one of the two constants below; createTime is the value entries are sorted by when shown in a
 * RecyclerView.
 */
package com.brivivan.wzldth.bean;

import com.brivivan.wzldth.db.IncomingTaskBean;
import com.brivivan.wzldth.db.SmsTaskBean;

public class HistoryItemBean {

    public static final String IncommingType="来电";
    public static final String SmsType="短信";

    public HistoryItemBean(String type, String createTime, IncomingTaskBean taskBean, SmsTaskBean smsTaskBean) {
        this.type = type;
        this.createTime = createTime;
        this.taskBean = taskBean;
        this.smsTaskBean = smsTaskBean;
    }

    public String type;//来电还是短信
    public String createTime;//recycleView排序用的创建时间

    public IncomingTaskBean taskBean;
    public SmsTaskBean smsTaskBean;



}
