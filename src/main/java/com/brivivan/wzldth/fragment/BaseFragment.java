/*
 * Base for fragments that bind views and click handlers through xUtils annotations. onAttach
 * caches the host activity in myActivity for later intents and transitions. onCreateView lets
 * xUtils inflate and inject the view, and onViewCreated injects again only if a subclass supplied
 * a different view, so each view is injected once. The start helpers launch a screen and then
 * apply a fade transition.
 */
package com.brivivan.wzldth.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivivan.wzldth.R;

import org.xutils.x;

/**
 * Fragment基类：把 @ViewInject/@Event 注入到界面上。
 * 子类在自己的 onViewCreated 里（super 之后）调用 initView、initListener、initData。
 */
public abstract class BaseFragment extends Fragment {

    public FragmentActivity myActivity;
    /**
     * onCreateView 里已经注入过的界面，onViewCreated 不再重复注入
     */
    private View injectedView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set at attach time, so subclasses can use it from onCreateView on.
        myActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        injectedView = x.view().inject(this, inflater, container);
        return injectedView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 子类自己 inflate 的界面在这里注入
        if (view != injectedView) {
            x.view().inject(this, view);
            // Remembering the injected view stops a second injection if this method runs again for
            // that view.
            injectedView = view;
        }
    }

    public abstract void initView();

    public abstract void initListener();

    public abstract void initData();

    public abstract void reqData();

    public void animStartActivity(Class<?> cls) {
        startActivity(new Intent(myActivity, cls));
        // overridePendingTransition must come right after startActivity to affect this transition.
        myActivity.overridePendingTransition(R.anim.aa_enter_alpha_animation, R.anim.aa_exit_alpha_animation);
    }

    /**
     * 通过fragment启动，结果回到本fragment的onActivityResult
     */
    public void animStartActivityForResult(Class<?> cls, int requestCode) {
        animStartActivityForResult(new Intent(myActivity, cls), requestCode);
    }

    public void animStartActivityForResult(Intent intent, int requestCode) {
        // The fragment's own startActivityForResult is used, not the activity's.
        startActivityForResult(intent, requestCode);
        myActivity.overridePendingTransition(R.anim.aa_enter_alpha_animation, R.anim.aa_exit_alpha_animation);
    }
}
