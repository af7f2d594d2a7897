/*
 * Shows the signed-in user's nickname and avatar from the locally stored UserInfo and lets the
 * user change either. Tapping the nickname row opens the nickname editor with request code 11, and
 * a good result re-reads the name. Tapping the avatar row opens a photo dialog. A camera or album
 * result is sent to UCrop, and the cropped output is shown as a circle and uploaded with the user
 * id. The dialog fragment is kept in a field because onActivityResult later reads its camera and
 * target paths.
 */
package com.brivivan.wzldth.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.brivivan.wzldth.R;
import com.brivivan.wzldth.bean.ImgFileBean;
import com.brivivan.wzldth.bean.UserInfo;
import com.brivivan.wzldth.imagebrowser.Photo_Dialog_Fragment;
import com.brivivan.wzldth.utils.AACom;
import com.brivivan.wzldth.utils.AAImageUtil;
import com.brivivan.wzldth.utils.AAMethod;
import com.brivivan.wzldth.utils.AAPath;
import com.brivivan.wzldth.utils.Ahttp;
import com.brivivan.wzldth.utils.ArequestCallBack;
import com.brivivan.wzldth.utils.Photo_Take_Util;
import com.brivivan.wzldth.utils.SpUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
- 个人信息
 */
@ContentView(R.layout.activity_userinfo_edit)
public class User_Info_Edit_Activity extends BaseFragmentActivity {


    /**
     * Created anew on each avatar-row tap; onActivityResult reads its camera and target paths, so
     * it must exist before a camera, album or crop result arrives.
     */
    Photo_Dialog_Fragment photo_dialog_fragment;
    //当前选择的图片地址
    String currentPath;
    /**
     * Output Uri of the latest crop, taken from the UCrop result data.
     */
    Uri resultUri;
    //头像
    @ViewInject(R.id.iv_avatar)
    ImageView iv_avatar;
    @ViewInject(R.id.tv_name)
    TextView tv_name;

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        setName();
        setAvatar();
    }

    /**
     * Builds the label by layered fallbacks, each later non-empty value replacing the earlier one:
     * placeholder, then QQ nickname, then WeChat nickname, then name. For example, with qqNickname
     * "Q", an empty wechartNickname and an empty name, the label shows "Q".
     */
    private void setName() {
        UserInfo myUserInfo = SpUtils.getUserInfo(myActivity);
        //优先级：name > 微信昵称 > QQ昵称
        String qqname = "暂无昵称";
        if(!TextUtils.isEmpty(myUserInfo.qqNickname)) {
            qqname = myUserInfo.qqNickname;
        }
        String wechatname = qqname;
        if(!TextUtils.isEmpty(myUserInfo.wechartNickname)) {
            wechatname = myUserInfo.wechartNickname;
        }
        String name = wechatname;
        if(!TextUtils.isEmpty(myUserInfo.name)) {
            name = myUserInfo.name;
        }
        tv_name.setText(name);
    }

    /**
     * Picks the avatar URL the same way: the QQ picture, overridden by the WeChat head image,
     * overridden by fileSrc parsed from the headpic JSON. If headpic fails to parse, the exception
     * is only logged and the earlier URL is kept.
     */
    private void setAvatar() {
        UserInfo myUserInfo = SpUtils.getUserInfo(myActivity);
        String pic = "";
        if(!TextUtils.isEmpty(myUserInfo.figureurlQq1)) {
            pic = myUserInfo.figureurlQq1;
        }
        if(!TextUtils.isEmpty(myUserInfo.wechartHeadimgurl)) {
            pic = myUserInfo.wechartHeadimgurl;
        }
        if(!TextUtils.isEmpty(myUserInfo.headpic)) {
            try{
                if(!TextUtils.isEmpty(myUserInfo.headpic)) {
                    ImgFileBean imgFileBean = getGson().fromJson(myUserInfo.headpic,ImgFileBean.class);
                    pic = imgFileBean.fileSrc;
                }
            }catch (Exception e) {
                e.printStackTrace();
            }

        }
        // With no URL the view keeps whatever image the layout gave it; otherwise xUtils loads it
        // circular and cropped, showing the default avatar drawable while loading and on failure.
        if(TextUtils.isEmpty(pic) == false) {
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .setCircular(true)
                    .setCrop(true)
                    .setLoadingDrawableId(R.drawable.userinfo_avatar)
                    .setFailureDrawableId(R.drawable.userinfo_avatar)
                    .build();
            x.image().bind(iv_avatar, pic, imageOptions);
        }
    }

    @Override
    public void initListener() {
        mTitleBar.getAction().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Request code 11 used here must match the check in onActivityResult that refreshes the name.
     */
    @Event(value = {R.id.rel_change_nick,R.id.rel_change_avatar})
    private void setClick(View v) {
        switch (v.getId()) {
            case R.id.rel_change_nick:
                animStartActivityForResult(Nick_Edit_Activity.class,11);
                break;
            case R.id.rel_change_avatar:
                photo_dialog_fragment = new Photo_Dialog_Fragment();
                // Each tap makes a new time-based path and hands it to the dialog as the crop
                // destination; the crop and gallery steps later read it back through
                // getUpdatePath.
                currentPath = AAPath.getPathPhotoByTime(myActivity);
                photo_dialog_fragment.setUpdatePath(currentPath);
                photo_dialog_fragment.show(myActivity.getFragmentManager(),"Photo_Dialog_Fragment");
                break;
        }
    }

    @Override
    public void reqData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reqData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored entirely, for every request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == 11) {
                setName();
            } else if (requestCode == Photo_Dialog_Fragment.REQ_CAMERA) {
                //拍照获取的图片为：photo_dialog_fragment.getCameraPath()
                Photo_Take_Util.startUCrop(myActivity, photo_dialog_fragment.getCameraPath(), photo_dialog_fragment.getUpdatePath());
            } else if (requestCode == Photo_Dialog_Fragment.REQ_ALBUM) {
                //图库获取的图片
                final String path = AAImageUtil.getImageAbsolutePath(myActivity, data.getData());
                // The album Uri is turned into a file path first; a null path or a missing file
                // stops here with a toast, so no crop is started.
                if (null != path && new File(path).exists()) {
                    Photo_Take_Util.startUCrop(myActivity, path, photo_dialog_fragment.getUpdatePath());
                } else {
                    Toast.makeText(myActivity, "图片在本地不存在", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                //剪切图片成功
                System.out.println(photo_dialog_fragment.getUpdatePath() + "我的图片最终名称--------");
                AAMethod.updateGallery(myActivity, new String[]{photo_dialog_fragment.getUpdatePath()});
            }

            // Checked again after the chain so that, for a crop result, the gallery update above
            // runs before the output is shown and uploaded.
            if (requestCode == UCrop.REQUEST_CROP) {
                resultUri = UCrop.getOutput(data);
                if (null != resultUri) {
                    // Clearing the drawable first drops the previous avatar before the cropped
                    // file is drawn as a circle.
                    iv_avatar.setImageResource(0);
                    AACom.displayCircleImage(iv_avatar, resultUri.getPath());
                    File image = new File(resultUri.getPath());
                    updateAvatar(image);
                } else {
                    toastShow("图片获取失败");
                }
            }
        }
    }

    /**
     * Sends the user id and the cropped image file as body parameters; both are added before
     * hasFile and send are called.
     */
    private void updateAvatar(final File image) {
        Ahttp http = new Ahttp(myActivity ,"http://api.example/api/user/updatePic.do");
        http.getParams().addBodyParameter("uid", SpUtils.getUserId(myActivity));
        http.getParams().addBodyParameter("headpic", image);
        http.hasFile();
        http.send(new ArequestCallBack<String>(myActivity,http) {

            @Override
            public void onMySuccess(String result) {
                try {
                    // Stores the callback's inherited data value under the UserInfo key and
                    // confirms with a toast; a JsonSyntaxException is only logged.
                    SpUtils.setStr(myActivity, "UserInfo", data);
                    User_Info_Edit_Activity.this.toastShow("修改成功");
                }catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
