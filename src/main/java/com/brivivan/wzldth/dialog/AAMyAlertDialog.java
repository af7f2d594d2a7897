/*
 * Builds a styled alert from values stored by plain setters: show first runs super.show, which
 * runs onCreate once to inflate the layout and apply the stored title, message and buttons. After
 * that, show sets the window animation and a transparent background, then closes the previously
 * shown dialog held in the static lastDialog unless this one is mustAlert. onAttachedToWindow
 * sizes the window to 65% of the display width. Buttons and the title bar whose text is still null
 * are hidden.
 */
package com.brivivan.wzldth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivan.wzldth.R;

/**
 * Alert dialog with a title, a message and up to three buttons; like AAMyInputDialog, all text
 * and buttons must be set before show, since onCreate reads them once.
 */
public class AAMyAlertDialog extends Dialog {
    /**
     * These view fields stay null until onCreate has run, so touching them before the first show
     * throws.
     */
    public TextView tv_title;
    public TextView tv_alert;

    private LinearLayout lin_title;
    private LinearLayout line_parent;
    private ImageView iv_title_line;

    public Button btn_ok;
    public Button btn_cancle;
    public Button btn_midle;

    /**
     * Last shown instance; showing a new one closes it unless the new one is set to mustAlert.
     */
    public static AAMyAlertDialog lastDialog;

    /**
     * Kept for dip2px, which needs the display density.
     */
    private Context myActivity;

    private String title;// 标题
    /**
     * Starts empty rather than null because onCreate calls message.contains.
     */
    private String message = "";

    private String poText;// 正向
    private String neText;// 反向
    private String midText;// 中间

    /**
     * White with an alpha of 0xE6 out of 0xFF, so the body is slightly see-through over the
     * transparent window background that show sets.
     */
    private int dialogBgColor = Color.parseColor("#E6FFFFFF");// 窗口背景
    /**
     * In dp; onCreate converts it to pixels through dip2px.
     */
    private int dialogRadius = 10;// 窗口圆角 dp

    private int titleColor = Color.parseColor("#323232");// 标题字体颜色
    private int titleLineColor = Color.parseColor("#EEEEEE");// 标题底部线条颜色

    private View.OnClickListener poLis;// 正向
    private View.OnClickListener neLis;// 反向
    private View.OnClickListener midLis;// 中间

    /**
     * When true, showing this dialog leaves the previous one open.
     */
    public boolean mustAlert = false;

    public AAMyAlertDialog(Context context) {
        super(context);
        this.myActivity = context;
        setCanceledOnTouchOutside(false);// 点击外面不消失
    }

    /**
     * 设置 标题，不设置则不显示标题栏
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 设置提示框内容，含"<html>"时按HTML显示
     */
    public void setMessage(String message) {
        this.message = message == null ? "" : message;
    }

    /**
     * None of the buttons dismisses the dialog by itself, so a listener must call dismiss if the
     * tap should close it; a null listener leaves the button doing nothing.
     */
    public void setPositiveButton(String text, View.OnClickListener ok) {
        this.poText = text;
        this.poLis = ok;
    }

    public void setNegativeButton(String text, View.OnClickListener cancle) {
        this.neText = text;
        this.neLis = cancle;
    }

    public void setMidleButton(String text, View.OnClickListener midle) {
        this.midText = text;
        this.midLis = midle;
    }

    public void setMustAlert() {
        this.mustAlert = true;
    }

    /**
     * 显示Dialog
     */
    @Override
    public void show() {
        // The window tweaks come after super.show, because the content and window are only built
        // by it.
        super.show();
        Window win = getWindow();
        win.setWindowAnimations(R.style.aa_dialogWindowAnim); // 动画
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置背景为透明
        // 隐藏最后一个,显示现在的这个
        if (lastDialog != null && lastDialog != this && !mustAlert) {
            // Only another instance is closed, so calling show twice on the same dialog never
            // dismisses it.
            try {
                lastDialog.dismiss();
            } catch (Exception e) {
                // Its screen may already be gone.
                e.printStackTrace();
            }
        }
        // Recorded even for a mustAlert dialog, so the next ordinary dialog closes this one but
        // not the one it left open.
        lastDialog = this;
    }

    /**
     * 设置Dialog宽度为屏幕的65%
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // For example, a display 1080 px wide gives a window 702 px wide; the height keeps its
        // layout value.
        lp.width = (int) (d.getWidth() * 0.65);
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        setContentView(R.layout.aa_my_alert_dialog);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_cancle = (Button) findViewById(R.id.btn_cancle);
        btn_midle = (Button) findViewById(R.id.btn_midle);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_alert = (TextView) findViewById(R.id.tv_alert);
        lin_title = (LinearLayout) findViewById(R.id.lin_title);
        line_parent = (LinearLayout) findViewById(R.id.line_parent);
        iv_title_line = (ImageView) findViewById(R.id.iv_title_line);

        tv_title.setTextColor(titleColor);
        iv_title_line.setBackgroundColor(titleLineColor);
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(dialogBgColor);// 背景颜色
        bgDrawable.setCornerRadius(dip2px(myActivity, dialogRadius));// 圆角
        line_parent.setBackgroundDrawable(bgDrawable);
        // HTML is used only if the literal "<html>" is present, so a message such as "<b>hi</b>"
        // without it shows its tags as plain text.
        if (message.contains("<html>")) {
            tv_alert.setText(Html.fromHtml(message));
        } else {
            tv_alert.setText(message);
        }
        // 没有设置文字的按钮不显示
        if (neText == null) {
            btn_cancle.setVisibility(View.GONE);
        } else {
            btn_cancle.setVisibility(View.VISIBLE);
            btn_cancle.setText(neText);
            btn_cancle.setOnClickListener(neLis);
        }
        if (midText == null) {
            btn_midle.setVisibility(View.GONE);
        } else {
            btn_midle.setVisibility(View.VISIBLE);
            btn_midle.setText(midText);
            btn_midle.setOnClickListener(midLis);
        }
        if (poText == null) {
            btn_ok.setVisibility(View.GONE);
        } else {
            btn_ok.setVisibility(View.VISIBLE);
            btn_ok.setText(poText);
            btn_ok.setOnClickListener(poLis);
        }

        // Hiding lin_title hides the title and its bottom line together.
        if (title == null) {
            lin_title.setVisibility(View.GONE);
        } else {
            lin_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
