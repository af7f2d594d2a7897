/*
 * Builds an input dialog whose title, message, red note, hint, buttons, icon and colors are set
 * through setters and then applied once in onCreate, which inflates aa_my_input_dialog and binds
 * the views. onCreate runs on the first show(), so setters must be called before that; later calls
 * change fields but not the views. Buttons appear only for the sides given text, and clicks go
 * straight to the caller's listeners, which are left to close the dialog. The static lastDialog
 * makes a newly shown dialog dismiss the previous one unless the new one was marked with
 * setMustAlert. The width is fixed at 65% of the screen on attach, and dismiss hides the soft
 * keyboard first.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivan.wzldth.R;

import java.util.ArrayList;
import java.util.List;

public class AAMyInputDialog extends Dialog {
    /**
     * These public views stay null until onCreate runs on the first show().
     */
    public EditText et_input;
    public TextView tv_title;
    public TextView tv_alert;
    public TextView tv_alertred;
    public TextView tv_input_show;

    private ImageView iv_alert;
    private LinearLayout lin_title;
    private LinearLayout line_parent;
    /**
     * Collects the buttons that end up visible, in the order cancel, middle, ok.
     */
    private List<Button> btn_use = new ArrayList<Button>();

    public Button btn_ok;
    public Button btn_cancle;
    public Button btn_midle;

    /**
     * Shared by all instances; each show() replaces it with the dialog being shown.
     */
    public static AAMyInputDialog lastDialog;

    private Context myActivity;

    private String title;// 标题
    private String message = "";//

    private String messagered;//
    private String inputHint;//
    private String inputShow;//

    private String poText;// 正向
    private String neText;// 反向
    private String midText;// 中间

    private int dialogBgColor = Color.parseColor("#E6FFFFFF");// 窗口背景
    /**
     * Given in dp; onCreate converts it in place to pixels, e.g. 10 dp at density 3.0 becomes 30
     * px.
     */
    private int dialogRadius = 10;// 窗口圆角

    private int btnDefaultColor = 0;// 按钮默认颜色
    private int btnPressedColor = Color.parseColor("#64BDBDBD");// 按钮按下颜色

    private int titleColor = Color.parseColor("#323232");// 标题字体颜色
    private int titleLineColor = Color.parseColor("#EEEEEE");// 标题底部线条颜色

    private View.OnClickListener poLis;// 正向
    private View.OnClickListener neLis;// 反向
    private View.OnClickListener midLis;// 中间

    /**
     * -1 means no icon; any other value is used as a drawable resource id.
     */
    private int iv_alert_id = -1;// iv_alert背景id图

    /**
     * When true, showing this dialog leaves the previously shown one open.
     */
    public boolean mustAlert = false;

    public String getInputHint() {
        return inputHint;
    }

    public void setInputHint(String inputHint) {
        this.inputHint = inputHint;
    }

    public String getInputShow() {
        return inputShow;
    }

    public void setInputShow(String inputShow) {
        this.inputShow = inputShow;
    }

    /**
     * 构造函数
     *
     * @param context
     */
    public AAMyInputDialog(Context context) {
        super(context);
        // Kept for the dp-to-pixel conversion in onCreate.
        this.myActivity = context;
        setCanceledOnTouchOutside(false);// 点击外面不消失
    }

    /**
     * 设置 标题<br>
     *
     * @param title 标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 设置提示框内容<br>
     *
     * @param message 提示框内容
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 设置设置红色提示框内容<br>
     *
     * @param message 提示框内容
     */
    public void setMessageRed(String message) {
        this.messagered = message;
    }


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

    /**
     * 设置 整体对话框背景颜色<br>
     *
     * @param dialogBgColor 整体对话框背景颜色
     */
    public void setDialogBgColor(int dialogBgColor) {
        this.dialogBgColor = dialogBgColor;
    }

    /**
     * 设置 对话框圆角<br>
     *
     * @param radius 对话框圆角
     */
    public void setDialogRadius(int radius) {
        this.dialogRadius = radius;
    }

    /**
     * 显示Dialog
     */
    @Override
    public void show() {
        // The first call runs onCreate here, so the views exist once super.show() returns.
        super.show();
        Window win = getWindow();
        win.setWindowAnimations(R.style.aa_dialogWindowAnim); // 动画
        // A transparent window background lets the rounded GradientDrawable on line_parent define
        // the visible shape and corners.
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置背景为透明
        // 隐藏最后一个,显示现在的这个
        if (lastDialog != null && lastDialog != this && mustAlert == false) {
            lastDialog.dismiss();
        }
        // Recorded even when mustAlert is true, so the next ordinary dialog will close this one.
        lastDialog = this;
    }

    public void setMustAlert() {
        this.mustAlert = true;
    }

    /**
     * 设置Dialog宽度
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // For a 1080 px wide display this gives (int)(1080 * 0.65) = 702 px.
        lp.width = (int) (d.getWidth() * 0.65); // 宽度设置为屏幕的65%
        dialogWindow.setAttributes(lp);
    }

    /**
     * 设置 提示图标<br>
     *
     * @param id 提示图标id
     */
    public void setIvAlert(int id) {
        this.iv_alert_id = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        dialogRadius = dip2px(myActivity, dialogRadius);
        setContentView(R.layout.aa_my_input_dialog);
        et_input = (EditText) findViewById(R.id.et_input);
        tv_input_show = (TextView) findViewById(R.id.tv_input_show);
        // The hint and shown text are applied only here, so setInputHint or setInputShow after the
        // first show has no visible effect.
        et_input.setHint(inputHint);
        tv_input_show.setText(inputShow);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_cancle = (Button) findViewById(R.id.btn_cancle);
        btn_midle = (Button) findViewById(R.id.btn_midle);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_alert = (TextView) findViewById(R.id.tv_alert);
        tv_alertred = (TextView) findViewById(R.id.tv_alertred);
        iv_alert = (ImageView) findViewById(R.id.iv_alert);
        lin_title = (LinearLayout) findViewById(R.id.lin_title);
        line_parent = (LinearLayout) findViewById(R.id.line_parent);
        iv_title_line = (ImageView) findViewById(R.id.iv_title_line);

        // 对界面进行初始化
        if (iv_alert_id != -1) {
            iv_alert.setBackgroundResource(iv_alert_id);
            iv_alert.setVisibility(View.VISIBLE);
        }

        tv_title.setTextColor(titleColor);
        iv_title_line.setBackgroundColor(titleLineColor);
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(dialogBgColor);// 背景颜色
        bgDrawable.setCornerRadius(dialogRadius);// 圆角
        line_parent.setBackgroundDrawable(bgDrawable);
        // A message containing <html> is rendered through Html.fromHtml, and anything else as
        // plain text; the "" default keeps this check working when setMessage was never called.
        if (message.contains("<html>")) {
            tv_alert.setText(Html.fromHtml(message));
        } else {
            tv_alert.setText(message);
        }
        // 没有设置文字的按钮不显示
        if (neText == null) {
            btn_cancle.setVisibility(View.GONE);

        } else {
            btn_use.add(btn_cancle);
            btn_cancle.setVisibility(View.VISIBLE);
            btn_cancle.setText(neText);
            btn_cancle.setOnClickListener(neLis);

        }
        if (midText == null) {
            btn_midle.setVisibility(View.GONE);

        } else {
            btn_use.add(btn_midle);
            btn_midle.setVisibility(View.VISIBLE);
            btn_midle.setText(midText);
            btn_midle.setOnClickListener(midLis);

        }

        if (poText == null) {
            btn_ok.setVisibility(View.GONE);
        } else {
            btn_use.add(btn_ok);
            btn_ok.setVisibility(View.VISIBLE);
            btn_ok.setText(poText);
            btn_ok.setOnClickListener(poLis);
        }

        // A null title hides the whole title row, including its divider line.
        if (title == null) {
            lin_title.setVisibility(View.GONE);
        } else {
            lin_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }

        // A non-null red message sets the text without changing visibility, so it shows only if
        // the layout leaves tv_alertred visible.
        if (messagered == null) {
            tv_alertred.setVisibility(View.GONE);
        } else {
            tv_alertred.setText(messagered);
        }

    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    private int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @SuppressWarnings("unused")
    private int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    public void dismiss() {
        // Hides the keyboard before super.dismiss, while the focused view still has a window
        // token; EditText passes the check because it is a TextView.
        View focusView = getCurrentFocus();
        if (focusView instanceof TextView) {//或者其他的输入控件均可
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
        super.dismiss();
    }

    private ImageView iv_title_line;
}
