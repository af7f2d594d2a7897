/*
 * Inflates its own layout into a horizontal bar, then configures it from the title, action and
 * actionIcon XML attributes. A missing title falls back to the hosting activity's label. A text or
 * icon action reveals the right-hand container; with neither, the title gets right padding as wide
 * as the back button. Callers attach listeners through getBack and getAction, and setTitle
 * replaces the text later.
 */
package com.brivivan.wzldth.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivan.wzldth.R;

/**
 * 界面顶部的标题栏：左边返回，中间标题，右边可选的操作（文字或图标）
 */
public class TitleBar extends LinearLayout {

    private ImageView app_title_back;
    private TextView app_title_text;
    private LinearLayout app_title_action;
    public ImageView app_title_action_img;
    private TextView app_title_action_text;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A background set in XML is kept; the primary colour is applied only when none was given.
        if (getBackground() == null) {
            setBackgroundResource(R.color.colorPrimary);
        }
        // Attaching the layout to this view puts its children directly inside the bar, which is
        // why the lookups below can find them.
        LayoutInflater.from(context).inflate(R.layout.aa_title_bar, this, true);
        app_title_back = (ImageView) findViewById(R.id.app_title_back);
        app_title_text = (TextView) findViewById(R.id.app_title_text);
        app_title_action = (LinearLayout) findViewById(R.id.app_title_action);
        app_title_action_img = (ImageView) findViewById(R.id.app_title_action_img);
        app_title_action_text = (TextView) findViewById(R.id.app_title_action_text);

        String title = null;
        String action = null;
        int actionIcon = 0;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
            title = a.getString(R.styleable.TitleBar_title);
            action = a.getString(R.styleable.TitleBar_action);
            actionIcon = a.getResourceId(R.styleable.TitleBar_actionIcon, 0);
            // The TypedArray must be recycled once its values are read.
            a.recycle();
        }

        // 没有设置标题时用清单里界面的label
        if (title == null) {
            // A view's context can be a wrapper around the activity, so findActivity unwraps it.
            // If no activity is found, the title stays null and the text is left empty.
            Activity activity = findActivity(context);
            if (activity != null && activity.getTitle() != null) {
                title = activity.getTitle().toString();
            }
        }
        app_title_text.setText(title);

        if (!TextUtils.isEmpty(action)) {
            app_title_action_text.setText(action);
            app_title_action_text.setVisibility(VISIBLE);
        }
        if (actionIcon != 0) {
            app_title_action_img.setImageResource(actionIcon);
            app_title_action_img.setVisibility(VISIBLE);
        }
        // Text and icon can both be shown; the container appears when either one is set.
        if (!TextUtils.isEmpty(action) || actionIcon != 0) {
            app_title_action.setVisibility(VISIBLE);
        } else {
            // 右边没有操作时留出和返回键一样的宽度，标题保持居中
            int backWidth = (int) (48 * getResources().getDisplayMetrics().density + 0.5f);
            app_title_text.setPadding(0, 0, backWidth, 0);
        }
    }

    private static Activity findActivity(Context context) {
        // Unwraps base contexts until an Activity appears or a context that is not a wrapper ends
        // the chain, in which case the result is null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public ImageView getBack() {
        return app_title_back;
    }

    public View getAction() {
        return app_title_action;
    }

    public void setTitle(String title) {
        app_title_text.setText(title);
    }
}
