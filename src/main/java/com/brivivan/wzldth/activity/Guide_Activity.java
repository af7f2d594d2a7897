/*
 * Shows the onboarding pages in a ViewPager, with the "experience" button only on the last page;
 * skip or that button records the current version code and leaves for the login or main screen.
 * The pages are built once in initView from parallel title and content arrays and reused by a
 * simple PagerAdapter. jump() runs at most once.
 */
package com.brivivan.wzldth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivivan.wzldth.R;
import com.brivivan.wzldth.utils.AAMethod;
import com.brivivan.wzldth.utils.SpKey;
import com.brivivan.wzldth.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 引导页：每个版本首次启动时显示，结束后记录版本号，再进入登录页或首页
 */
@ContentView(R.layout.activity_guide)
public class Guide_Activity extends BaseFragmentActivity {

    @ViewInject(R.id.vp_guide)
    ViewPager vp_guide;
    @ViewInject(R.id.btn_experience)
    Button btn_experience;
    @ViewInject(R.id.tv_skip)
    TextView tv_skip;

    /**
     * Parallel to contents: page i shows titles[i] with contents[i], so both arrays must keep the
     * same length.
     */
    private String[] titles = {"虚拟来电", "虚拟短信", "来电皮肤"};
    private String[] contents = {
            "自定义来电人、来电时间、铃声和接听录音，轻松摆脱尴尬场合",
            "自定义来信人、短信内容和来信时间，模拟收到或发出短信",
            "多款手机来电界面任意切换，逼真还原来电效果"};
    /**
     * Holds one inflated page per title; the adapter adds and removes these same instances instead
     * of inflating again.
     */
    private List<View> views = new ArrayList<>();
    /**
     * Stops a double tap on skip and experience from recording the version and starting the next
     * screen twice.
     */
    private boolean jumped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        // Three titles produce three pages, indices 0 to 2.
        for (int i = 0; i < titles.length; i++) {
            View view = View.inflate(myActivity, R.layout.guide_item, null);
            ((TextView) view.findViewById(R.id.tv_guide_title)).setText(titles[i]);
            ((TextView) view.findViewById(R.id.tv_guide_content)).setText(contents[i]);
            views.add(view);
        }
        vp_guide.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are identified by instance, which works because instantiateItem returns
                // the view itself as the key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The view is added to the container before being returned; destroyItem removes
                // the same instance, so it can be re-added when the user swipes back.
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Hidden at start because the pager opens on page 0; the listener shows it only on the
        // last page.
        btn_experience.setVisibility(View.GONE);
    }

    @Override
    public void initListener() {
        vp_guide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // For three pages the button appears only at position 2 and hides again when the user
            // swipes back to 0 or 1.
            @Override
            public void onPageSelected(int position) {
                // 最后一页显示“立即体验”
                btn_experience.setVisibility(position == views.size() - 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void reqData() {
    }

    @Event({R.id.btn_experience, R.id.tv_skip})
    private void setClick(View view) {
        switch (view.getId()) {
            case R.id.btn_experience:
            // Both buttons fall through to the same exit.
            case R.id.tv_skip:
                jump();
                break;
        }
    }

    private void jump() {
        // Every call after the first returns at once.
        if (jumped) {
            return;
        }
        jumped = true;
        // 记录版本号，本版本不再显示引导页
        SpUtils.setInt(myActivity, SpKey.App_Version, AAMethod.getVersionCode(myActivity));
        // Logged-in users go to MainActivity, others to the login screen, both with the fade
        // animation.
        if (SpUtils.isLogin(myActivity)) {
            startActivity(new Intent(myActivity, MainActivity.class));
            myActivity.overridePendingTransition(R.anim.aa_enter_alpha_animation, R.anim.aa_exit_alpha_animation);
        } else {
            animStartActivity(Login_Activity.class);
        }
        // Finishing drops the guide from the back stack so Back cannot return to it.
        finish();
    }
}
