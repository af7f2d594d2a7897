/*
 * Hosts a two-page ViewPager. Page 0 is the virtual-phone fragment and page 1 the virtual-SMS
 * fragment. The tab labels, title, centre logo, hint text and title action icon follow whichever
 * page is showing, whether it changed by swipe, tab tap or the title action button. On creation it
 * decides from stored ad settings whether to show an ad dialog and a banner, registers for a
 * version-check broadcast and starts AppUpdateService to produce it. Each resume re-queries the
 * channel status into testMode and refreshes the cached user info.
 */
package com.brivivan.wzldth.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivan.wzldth.R;
import com.brivivan.wzldth.adapter.ViewPagerAdapter;
import com.brivivan.wzldth.bean.VersionBean;
import com.brivivan.wzldth.dialog.AAMyAlertDialog;
import com.brivivan.wzldth.dialog.AdsDialog;
import com.brivivan.wzldth.fragment.Main_Xndh_Fragment1;
import com.brivivan.wzldth.fragment.Main_Xndx_Fragment2;
import com.brivivan.wzldth.imagebrowser.Photo_Dialog_Fragment;
import com.brivivan.wzldth.utils.AADate;
import com.brivivan.wzldth.utils.AAToast;
import com.brivivan.wzldth.utils.Ahttp;
import com.brivivan.wzldth.utils.ArequestCallBack;
import com.brivivan.wzldth.utils.SpKey;
import com.brivivan.wzldth.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity {
    @ViewInject(R.id.tv_xndh)
    public TextView tv_xndh;//虚拟电话标签
    @ViewInject(R.id.tv_xndx)
    public TextView tv_xndx;//虚拟短信标签
    @ViewInject(R.id.viewpager)
    public ViewPager viewpager;//用来存储不同的fragment
    @ViewInject(R.id.iv_show_status_centerlogo)
    public ImageView iv_show_status_centerlogo;//显示不同logo的
    @ViewInject(R.id.tv_show_alert)
    public TextView tv_show_alert;//显示不同提示语
    @ViewInject(R.id.iv_ads)
    public ImageView iv_ads;//广告位图片

    Photo_Dialog_Fragment photo_dialog_fragment;//弹出的图片查看的fragment
    //按广播中的action刷新对应的fragment
    BroadcastReceiver refreshViewData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the string extra "action": "Main_Xndh_Fragment_Refresh" reloads page 0
            // and "Main_Sms_Fragment_Refresh" reloads page 1. The two checks are independent, and
            // a fragment that is still null is skipped.
            if (intent.getStringExtra("action").equals("Main_Xndh_Fragment_Refresh") && phoneFragment != null) {
                phoneFragment.setViewData();
            }
            if (intent.getStringExtra("action").equals("Main_Sms_Fragment_Refresh") && smsFragment != null) {
                smsFragment.setViewData();
            }
        }
    };
    /**
     * Action string the refreshViewData receiver is registered for; senders put the page-specific
     * name in the "action" extra.
     */
    public static final String Refresh_Main_Fragment = "Refresh_Main_Fragment";
    public int currentTag = 0;
    Main_Xndh_Fragment1 phoneFragment;//代表虚拟电话的fragment
    Main_Xndx_Fragment2 smsFragment;//代表虚拟短信的fragment

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initTab uses viewpager, so it must run after super.onCreate has bound the views.
        initTab();
        // Registers the version receiver and then starts the service that answers it.
        checkAppState();

    }

    @Override
    public void initView() {
        // Page 0 is shown first, so the phone tab starts selected.
        tv_xndh.setSelected(true);//设置虚拟电话为选中状态
    }

    @Override
    public void initListener() {
        mTitleBar.getAction().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the two pages: from page 0 it switches to SMS, and from any
                // other page back to phone.
                if (viewpager.getCurrentItem() == 0) {//切换虚拟短信
                    showXndx();
                } else {//切换虚拟电话
                    showXndh();
                }
                // Moving to another page also fires onPageSelected, which repeats the same show
                // call, so the header ends in the same state either way.
                viewpager.setCurrentItem(viewpager.getCurrentItem() == 0 ? 1 : 0);//viewpager切换到相应页面
            }
        });
        mTitleBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animStartActivity(User_Info_Activity.class);
            }
        });
        // Registered here and removed in onDestroy, so refreshes are received for as long as the
        // activity exists, even while it is in the background.
        IntentFilter intentFilter = new IntentFilter(Refresh_Main_Fragment);
        registerReceiver(refreshViewData, intentFilter);

    }

    /**
     * Tab taps update the header first and then move the pager; item 0 is phone and item 1 is SMS,
     * matching the list order built in initTab.
     */
    @Event({R.id.tv_xndh, R.id.tv_xndx})//点击虚拟电话,短信
    private void setClick(View view) {
        switch (view.getId()) {
            case R.id.tv_xndh://切换虚拟电话
                showXndh();
                viewpager.setCurrentItem(0);
                break;
            case R.id.tv_xndx://切换虚拟短信
                showXndx();
                viewpager.setCurrentItem(1);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, for example if initListener did not run, so the failure is caught and only
        // printed.
        try {
            unregisterReceiver(refreshViewData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of showXndh. The SMS tab gets the right-half rounded blue background and the phone
     * tab's background is cleared with resource 0. The title action icon shows the phone image
     * because pressing it now switches to the phone page.
     */
    private void showXndx() {
        tv_xndx.setBackgroundResource(R.drawable.shape_rect_right_half_radius_blue);
        tv_xndx.setSelected(true);
        tv_xndh.setSelected(false);
        tv_xndh.setBackgroundResource(0);

        tv_show_alert.setText("点击屏幕右上角图标切换虚拟电话");
        mTitleBar.setTitle("虚拟短信");
        iv_show_status_centerlogo.setImageResource(R.drawable.main_top_duanxin);
        mTitleBar.app_title_action_img.setImageResource(R.drawable.main_xunidianhua);
    }

    /**
     * The phone tab gets the left-half rounded background and the SMS tab is cleared. The title
     * action icon shows the SMS image, the page that pressing it leads to.
     */
    private void showXndh() {
        tv_xndh.setBackgroundResource(R.drawable.shape_rect_left_half_radius_blue);
        tv_xndh.setSelected(true);
        tv_xndx.setSelected(false);
        tv_xndx.setBackgroundResource(0);

        tv_show_alert.setText("点击屏幕右上角图标切换虚拟短信");
        mTitleBar.setTitle("虚拟电话");
        iv_show_status_centerlogo.setImageResource(R.drawable.main_top_dianhua);
        mTitleBar.app_title_action_img.setImageResource(R.drawable.main_xuniduanxin);
    }


    @Override
    public void initData() {
        setCloseBackAnimation(true);

        // AdsAlertTime holds the moment the ad dialog was last shown, formatted yyyy-MM-dd
        // HH:mm:ss. An empty value means it has never been shown, so the else branch shows the
        // dialog without a time check.
        String insertAdsTime = SpUtils.getStr(myActivity, SpKey.AdsAlertTime);
        if (!TextUtils.isEmpty(insertAdsTime)) {
            // The dialog is considered only when AADate.getDateBetwMins for the current time and
            // the stored time returns 10 or more. For example, 9 skips it and 12 shows it.
            if (AADate.getDateBetwMins("yyyy-MM-dd HH:mm:ss", AADate.getCurrentTime("yyyy-MM-dd HH:mm:ss"), insertAdsTime) >= 10) {//判断是否需要弹出广告框
                if (SpUtils.getAdsInfo(myActivity).insertAdDisplay != null) {
                    if (SpUtils.getAdsInfo(myActivity).insertAdDisplay.equals("1")) {
                        AdsDialog dialog = new AdsDialog();
                        // The timestamp is saved before showing, so the next interval is measured
                        // from this display.
                        SpUtils.setStr(myActivity, SpKey.AdsAlertTime, AADate.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
                        dialog.show(getFragmentManager(), "AdsDialog");
                    }
                }
            }
        } else {
            // Same display rule as above, only without the interval check.
            if (SpUtils.getAdsInfo(myActivity).insertAdDisplay != null) {
                if (SpUtils.getAdsInfo(myActivity).insertAdDisplay.equals("1")) {
                    AdsDialog dialog = new AdsDialog();
                    SpUtils.setStr(myActivity, SpKey.AdsAlertTime, AADate.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
                    dialog.show(getFragmentManager(), "AdsDialog");
                }
            }
        }
        // The banner is handled independently of whether the dialog appeared.
        showBanner();

    }

    @Override
    public void reqData() {

    }

    private void showBanner() {
        try {
            // The image is loaded and made clickable only when bannerAdDisplay is "1"; otherwise
            // iv_ads keeps its layout defaults. Any exception is printed and leaves the banner as
            // it was.
            if (SpUtils.getAdsInfo(myActivity).bannerAdDisplay != null) {
                if (SpUtils.getAdsInfo(myActivity).bannerAdDisplay.equals("1")) {
                    x.image().bind(iv_ads, SpUtils.getAdsInfo(myActivity).bannerAdPicUrl);
                    iv_ads.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens Instructions_Activity with the title "推荐" and bannerAdUrl as
                            // bundleData. The URL is read again at click time, so it reflects the
                            // settings stored at that moment.
                            Intent intent = new Intent(myActivity, Instructions_Activity.class);
                            intent.putExtra("mytitle", "推荐");
                            intent.putExtra("bundleData", SpUtils.getAdsInfo(myActivity).bannerAdUrl);
                            animStartActivity(intent);
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void checkAppState() {
        try {
            // The receiver is registered on the application context for "CheckVersion" before
            // AppUpdateService is started, so a broadcast the service sends cannot arrive before
            // anyone listens.
            MyVersionBroadcastReciver receiver = new MyVersionBroadcastReciver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("CheckVersion");
            getApplicationContext().registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The "checkversion" extra asks the service for a version check. The "updateurl" extra,
        // used below, starts a download instead.
        Intent getVInfoIntent = new Intent(this, AppUpdateService.class);
        getVInfoIntent.putExtra("checkversion", "checkversion");
        startService(getVInfoIntent);
    }

    private class MyBootPackBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }


    }

    //强制更新时屏蔽返回键
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Consumes only the back key, so a forced-update dialog cannot be dismissed with it;
            // every other key gets default handling.
            return keyCode == KeyEvent.KEYCODE_BACK;
        }
    };

    private class MyVersionBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "versionBean" extra carries JSON. If it is missing, Gson returns null and the
            // exception at getRemark is caught, so no dialog appears.
            final VersionBean versionBean = getGson().fromJson(intent.getStringExtra("versionBean"), VersionBean.class);
            try {
                final AAMyAlertDialog alertDialog = new AAMyAlertDialog(myActivity);
                alertDialog.setTitle("更新提示");
                alertDialog.setMessage(versionBean.getRemark());
                alertDialog.setMustAlert();
                alertDialog.setPositiveButton("更新", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Update starts AppUpdateService with the download URL from the bean,
                        // shows a toast and closes the dialog.
                        Intent intent = new Intent(myActivity, AppUpdateService.class);
                        intent.putExtra("updateurl", versionBean.getUrl());
                        myActivity.startService(intent);
                        AAToast.toastShow(myActivity, "正在下载，请稍后");
                        alertDialog.dismiss();
                    }
                });
                // A compulsory update gets no Ignore button and the back key is blocked, leaving
                // Update as the only way out. Otherwise Ignore simply dismisses the dialog.
                if (versionBean.isCompel()) {//强制更新
                    alertDialog.setOnKeyListener(keylistener);
                } else {
                    alertDialog.setNegativeButton("忽略", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                }

                alertDialog.show();
                // The confirm button is restyled only after show has been called.
                alertDialog.btn_ok.setBackgroundResource(R.drawable.shape_rect_yellow_btn_pressed);
                alertDialog.btn_ok.setTextColor(getResources().getColor(R.color.app_white));


            } catch (Exception e) {

                e.printStackTrace();
            }

        }
    }

    /**
     * The order of the list fixes the page indexes: phoneFragment is page 0 and smsFragment page
     * 1, which every index check in this class relies on. The two title strings reach the adapter
     * only as labels.
     */
    private void initTab() {
        phoneFragment = new Main_Xndh_Fragment1();
        smsFragment = new Main_Xndx_Fragment2();
        List<Fragment> list = new ArrayList<>();
        list.add(phoneFragment);
        list.add(smsFragment);
        List<String> titles = new ArrayList<>();
        titles.add("选项1");
        titles.add("选项2");

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), list, titles);
        viewpager.setAdapter(adapter);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes are routed through here, so the header follows the pager however the page
                // changed.
                if (position == 0) {
                    showXndh();
                } else {
                    showXndx();
                }
            }

        });
    }

    //查询当前渠道的状态
    public void checkChannel() {
        // Reads the UMENG_CHANNEL meta-data and posts the package name, user id and channel name.
        // Any failure, such as missing meta-data, is caught and leaves testMode unchanged.
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            String channelName = appInfo.metaData.getString("UMENG_CHANNEL");
            System.out.println("友盟渠道名-----------" + channelName);
            Ahttp ahttp = new Ahttp("http://api.backend.example/api/packageOff/selectOffstatus.do");
            ahttp.getParams().addBodyParameter("pname", getPackageName());
            ahttp.getParams().addBodyParameter("uid", SpUtils.getUserId(myActivity));
            ahttp.getParams().addBodyParameter("cname", channelName);
            ahttp.send(new ArequestCallBack<String>(ahttp) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        // testMode becomes true only when the callback's data equals "1"; any
                        // other value sets it false.
                        if (data.equals("1")) {
                            testMode = true;
                        } else {
                            testMode = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Starts false and holds the answer of the latest checkChannel response; the request is
     * repeated on every onResume.
     */
    public boolean testMode = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, including the return from User_Info_Activity, so the channel status
        // and user info are refreshed after every visit to another screen.
        checkChannel();
        updateUserInfo();
    }

    private void updateUserInfo() {
        Ahttp ahttp = new Ahttp("http://api.backend.example/api/user/get.do");
        ahttp.getParams().addBodyParameter("uid", SpUtils.getUserId(myActivity));
        ahttp.send(new ArequestCallBack<String>(ahttp) {
            @Override
            public void onMySuccess(String result) {
                try {
                    // Stores the response under the "UserInfo" key, the same key
                    // Nick_Edit_Activity writes after a nickname change; the write happens only
                    // inside onMySuccess.
                    SpUtils.setStr(myActivity, "UserInfo", data);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


}
