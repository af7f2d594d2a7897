/*
 * Binds each call-history or SMS-history row into one shared item layout. A row counts as an SMS
 * record when its smsTaskBean is set, and as a call record otherwise. Each branch wires the detail
 * button to open the matching detail activity, with the record passed as JSON. It then fills the
 * name, time, coloured type label and avatar. The delete button, wired for both kinds, asks for
 * confirmation, deletes the record from the xUtils database and then drops the row from the list.
 */
package com.brivivan.wzldth.adapter;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.brivivan.wzldth.R;
import com.brivivan.wzldth.activity.Ld_History_Detail_Activity;
import com.brivivan.wzldth.activity.Ld_History_Sms_Detail_Activity;
import com.brivivan.wzldth.bean.HistoryItemBean;
import com.brivivan.wzldth.db.IncomingTaskBean;
import com.brivivan.wzldth.db.SmsTaskBean;
import com.brivivan.wzldth.dialog.AAMyAlertDialog;
import com.brivivan.wzldth.utils.DbConfig;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;

public class history_list_Adapter extends BaseQuickAdapter<HistoryItemBean, BaseViewHolder> {

    /**
     * The list may be null; every row is inflated from the same history item layout.
     */
    public history_list_Adapter(@Nullable List<HistoryItemBean> data) {
        super(R.layout.activity_history_list_item, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final HistoryItemBean item) {
        // A null smsTaskBean is taken to mean a call record, so taskBean is read without a null
        // check on this path.
        if (item.smsTaskBean == null) {    //是来电
            final IncomingTaskBean incomingTask = item.taskBean;
            helper.getView(R.id.tv_detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent detailIntent = new Intent(mContext, Ld_History_Detail_Activity.class);
                    // The whole call record travels as a JSON string under the key
                    // "IncomingTaskBean", so the detail screen gets a copy rather than a database
                    // reference.
                    detailIntent.putExtra("IncomingTaskBean", new Gson().toJson(incomingTask));
                    mContext.startActivity(detailIntent);
                }
            });

            // Name and phone combine as follows: name "A" with phone "123" shows "A(123)", an
            // empty name with phone "123" shows "123", and both empty keep the unknown-number
            // label.
            String sUserName = "陌生号码";  //姓名
            if (!TextUtils.isEmpty(incomingTask.getUserName())) {
                sUserName = incomingTask.getUserName();
            }
            if (!TextUtils.isEmpty(incomingTask.getUserPhone())) {
                if (TextUtils.isEmpty(incomingTask.getUserName())) {
                    sUserName = incomingTask.getUserPhone();
                } else {
                    sUserName += "(" + incomingTask.getUserPhone() + ")";
                }
            }
            helper.setText(R.id.tv_name, sUserName);
            helper.setText(R.id.tv_time, incomingTask.getCreateTime());
            TextView tv_type = helper.getView(R.id.tv_type);
            // Call labels are red while SMS labels use orange, so the two kinds can be told apart
            // in one list.
            tv_type.setTextColor(mContext.getResources().getColor(R.color.red400));
            tv_type.setText("\t\t" + item.type);
            // The avatar is bound when a URL exists; otherwise the default image replaces what a
            // recycled view may still show of the previous row.
            ImageView iv_avatar = helper.getView(R.id.iv_avatar);
            if (!TextUtils.isEmpty(incomingTask.getUserAvatar())) {
                x.image().bind(iv_avatar, incomingTask.getUserAvatar());
            } else {
                iv_avatar.setImageResource(R.drawable.ic_avatar_default);
            }
        } else {    //是短信
            // This branch repeats the call branch for SMS records, with the SMS detail activity,
            // the "SmsTaskBean" extra key and an orange label.
            final SmsTaskBean smsTask = item.smsTaskBean;
            helper.getView(R.id.tv_detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent detailIntent = new Intent(mContext, Ld_History_Sms_Detail_Activity.class);
                    detailIntent.putExtra("SmsTaskBean", new Gson().toJson(smsTask));
                    mContext.startActivity(detailIntent);
                }
            });

            String sUserName = "陌生号码";  //姓名
            if (!TextUtils.isEmpty(smsTask.getUserName())) {
                sUserName = smsTask.getUserName();
            }
            if (!TextUtils.isEmpty(smsTask.getUserPhone())) {
                if (TextUtils.isEmpty(smsTask.getUserName())) {
                    sUserName = smsTask.getUserPhone();
                } else {
                    sUserName += "(" + smsTask.getUserPhone() + ")";
                }
            }
            helper.setText(R.id.tv_name, sUserName);
            helper.setText(R.id.tv_time, smsTask.getCreateTime());
            TextView tv_type = helper.getView(R.id.tv_type);
            tv_type.setTextColor(mContext.getResources().getColor(R.color.orange400));
            tv_type.setText("\t\t" + item.type);
            // Like the call branch, the avatar is either loaded from its URL or reset to the
            // default, so a recycled view never keeps an old picture.
            ImageView iv_avatar = helper.getView(R.id.iv_avatar);
            if (!TextUtils.isEmpty(smsTask.getUserAvatar())) {
                x.image().bind(iv_avatar, smsTask.getUserAvatar());
            } else {
                iv_avatar.setImageResource(R.drawable.ic_avatar_default);
            }
        }

        // The listener is set again on every bind, replacing any left from the row this recycled
        // view showed before.
        helper.getView(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AAMyAlertDialog aaMyAlertDialog = new AAMyAlertDialog(mContext);
                aaMyAlertDialog.setMessage("您确定要删除这条记录吗？");
                aaMyAlertDialog.setPositiveButton("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same null test as above decides which table the record is deleted
                        // from. A database exception is only printed, and the row is still removed
                        // from the list below.
                        try {
                            DbManager db = x.getDb(DbConfig.getDaoConfig());
                            if (item.smsTaskBean == null) {
                                db.delete(item.taskBean);
                            } else {
                                db.delete(item.smsTaskBean);
                            }
                            db.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The position is read when the button is tapped, not when the row was
                        // bound, so earlier removals that shifted rows do not point at the wrong
                        // item.
                        remove(helper.getAdapterPosition());  //删除一行
                        aaMyAlertDialog.dismiss();
                    }
                });
                // Cancelling only closes the dialog and leaves both the database and the list
                // unchanged.
                aaMyAlertDialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        aaMyAlertDialog.dismiss();
                    }
                });
                aaMyAlertDialog.show();
            }
        });
    }
}
