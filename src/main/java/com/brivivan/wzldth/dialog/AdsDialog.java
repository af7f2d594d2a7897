package com.brivivan.wzldth.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brivivan.wzldth.R;
import com.brivivan.wzldth.activity.Instructions_Activity;
import com.brivivan.wzldth.utils.AAViewCom;
import com.brivivan.wzldth.utils.SpUtils;

import org.xutils.common.util.DensityUtil;
import org.xutils.x;

/**
 * DialogFragment that shows an interstitial ad from the saved ads settings. onCreateDialog builds
 * a centered, title-less dialog with a transparent background, 85% of the screen wide, from
 * dialog_ads, then hands its decor view to initView. The ad image is bound only when
 * insertAdDisplay equals "1": it loads insertAdPicUrl, and a tap opens Instructions_Activity with
 * the ad link and closes the dialog. The close area dismisses the dialog in every case.
 * SpUtils.getAdsInfo is called again for each field it reads.
 */
public class AdsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.AdsDialog);
        // A transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//透明背景
        // Must come before setContentView, since Android rejects feature requests after content is
        // added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        dialog.setContentView(R.layout.dialog_ads);
        dialog.setCanceledOnTouchOutside(true);//触摸dialog外 是否消失
        Window dialogWindow = dialog.getWindow();//dialog对话框置中
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        // For a 1080 px wide screen this is (int)(0.85 * 1080) = 918 px.
        lp.width = (int) (0.85 * (DensityUtil.getScreenWidth())); //宽度设置为屏幕的0.85
        dialogWindow.setAttributes(lp);
        // Views are looked up from the dialog's decor view because the content was set on the
        // dialog itself.
        initView(dialog.getWindow().getDecorView());
        return dialog;
    }

    private void initView(View view) {
       final ImageView iv_ads=AAViewCom.getIv(view,R.id.iv_ads);
        // An exception while reading the ads settings or binding the image is printed and skipped,
        // leaving the image unbound; the close handler below still gets attached because it is
        // outside this block.
        try {

            // The null check comes first so equals is never called on a missing flag; any value
            // other than "1" leaves the ad off.
            if (SpUtils.getAdsInfo(getActivity()).insertAdDisplay!=null &&
                    SpUtils.getAdsInfo(getActivity()).insertAdDisplay.equals("1")){
                //显示插屏广告
                x.image().bind(iv_ads,SpUtils.getAdsInfo(getActivity()).insertAdPicUrl);
                iv_ads.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent myIntent= new Intent(getActivity(), Instructions_Activity.class);
                        // Instructions_Activity receives the 推荐 title and the ad link under the
                        // extras mytitle and bundleData.
                        myIntent.putExtra("mytitle","推荐");
                        myIntent.putExtra("bundleData", SpUtils.getAdsInfo(getActivity()).insertAdUrl);
                        startActivity(myIntent);
                        // The dialog is closed after the activity is started, so the ad does not
                        // remain behind the opened page.
                        dismiss();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The close area is wired whether or not the ad was shown, so the dialog can always be
        // dismissed from it.
        final View lin_close = AAViewCom.getView(view,R.id.lin_close);
        lin_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
