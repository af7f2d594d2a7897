/*
 * The base class for every screen: it injects the xUtils layout, views and click handlers, wires
 * the title bar's back button, registers with AppManager, then calls initView, initListener and
 * initData in that order. Subclasses fill in those hooks and get fade transitions, toasts,
 * dialogs, empty-field checks and keyboard hiding from here. All transitions use the same fade
 * pair, so opening and closing screens look alike.
 */
package com.brivivan.wzldth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.brivivan.wzldth.R;
import com.brivivan.wzldth.dialog.AAShowDialog;
import com.brivivan.wzldth.utils.AACom;
import com.brivivan.wzldth.utils.AAToast;
import com.brivivan.wzldth.utils.AppManager;
import com.brivivan.wzldth.view.TitleBar;

import org.xutils.x;

/**
 * 所有界面的基类：注入 @ContentView/@ViewInject/@Event，找到标题栏，然后依次调用
 * initView、initListener、initData
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    /**
     * Set to this at the top of onCreate, so it is null before that and anonymous listeners in
     * subclasses can use it as the context.
     */
    public BaseFragmentActivity myActivity;
    /**
     * 布局里的标题栏，没有时为null
     */
    public TitleBar mTitleBar;
    /**
     * 请求时是否显示等待框
     */
    public boolean reqShowAlert = true;
    /**
     * true时按返回键关闭界面不带动画
     */
    private boolean closeBackAnimation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myActivity = this;
        // Must run before findViewById: injection sets the @ContentView layout, without which the
        // title bar lookup and every @ViewInject field would be null.
        x.view().inject(this);
        // Layouts without a view of id title_bar leave mTitleBar null, so subclasses must
        // null-check it.
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        if (mTitleBar != null) {
            mTitleBar.getBack().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animFinish();
                }
            });
        }
        // Registered before the init hooks run and removed in onDestroy, so AppManager tracks
        // every live screen, including one that finishes inside initData.
        AppManager.getInstance().addActivity(this);
        // The hooks run inside super.onCreate, so by the time a subclass's onCreate continues
        // after its super call, its views, listeners and data are already set up.
        initView();
        initListener();
        initData();
    }

    public abstract void initView();

    public abstract void initListener();

    public abstract void initData();

    /**
     * Declared for subclasses but never called here; each screen decides when to trigger its own
     * request.
     */
    public abstract void reqData();

    @Override
    protected void onDestroy() {
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // By default Back finishes with the fade animation; setCloseBackAnimation(true) switches
        // back to the platform's normal Back handling.
        if (closeBackAnimation) {
            super.onBackPressed();
        } else {
            animFinish();
        }
    }

    public void setCloseBackAnimation(boolean closeBackAnimation) {
        this.closeBackAnimation = closeBackAnimation;
    }

    public void animStartActivity(Class<?> cls) {
        animStartActivity(new Intent(this, cls));
    }

    public void animStartActivity(Intent intent) {
        startActivity(intent);
        // overridePendingTransition must follow startActivity directly to apply to that
        // transition.
        overridePendingTransition(R.anim.aa_enter_alpha_animation, R.anim.aa_exit_alpha_animation);
    }

    public void animStartActivityForResult(Class<?> cls, int requestCode) {
        animStartActivityForResult(new Intent(this, cls), requestCode);
    }

    public void animStartActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.aa_enter_alpha_animation, R.anim.aa_exit_alpha_animation);
    }

    public void animFinish() {
        finish();
        // Called after finish() so the fade applies to the closing transition rather than the
        // system default.
        overridePendingTransition(R.anim.aa_enter_alpha_animation, R.anim.aa_exit_alpha_animation);
    }

    public void toastShow(String msg) {
        AAToast.toastShow(this, msg);
    }

    /**
     * 提示框，点确定关闭当前界面
     */
    public void showAlert(String message) {
        AAShowDialog.showAlert(this, message);
    }

    public Gson getGson() {
        return AACom.getGson();
    }

    /**
     * 检查输入框是否有空的，有空的就提示（提示文字为输入框的hint）并返回true
     */
    public boolean checkHaveEditEmpty(Integer... ids) {
        // A null varargs array means nothing to check, so it reports no empty field.
        if (ids == null) {
            return false;
        }
        // Fields are checked in argument order and only the first empty one is reported; ids that
        // are null, not found, or not EditText views are skipped.
        for (Integer id : ids) {
            if (id == null) {
                continue;
            }
            View view = findViewById(id);
            if (!(view instanceof EditText)) {
                continue;
            }
            EditText editText = (EditText) view;
            // Whitespace-only input counts as empty: with ids (phone, password) and phone holding
            // "  ", the phone field's hint is toasted, it gets focus and true is returned without
            // looking at password.
            if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                CharSequence hint = editText.getHint();
                if (!TextUtils.isEmpty(hint)) {
                    toastShow(hint.toString());
                } else {
                    toastShow("请输入完整信息");
                }
                // Focus moves to the empty field so the user can type straight into it.
                editText.requestFocus();
                return true;
            }
        }
        return false;
    }

    public void hideSoftKeyboard() {
        View view = getCurrentFocus();
        // With nothing focused the decor view still supplies a window token to hide the keyboard
        // from.
        if (view == null) {
            view = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
