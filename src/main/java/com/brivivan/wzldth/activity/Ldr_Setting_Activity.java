/*
 * Edits the caller or sender identity (name, phone, avatar and, for calls, a location text) of the
 * current task stored through SpUtils. The "bundleData" extra decides between the call task and
 * the SMS task, and every branch after that splits on ctype. The title-bar action validates the
 * fields and writes them back to the stored bean, then finishes with RESULT_OK. An avatar goes
 * from the photo dialog to the camera or album, then through UCrop, and onActivityResult saves the
 * cropped path to the bean as soon as it arrives. Contacts can be picked or drawn at random once
 * READ_CONTACTS is granted, and either way the location lookup runs afterwards.
 */
package com.brivivan.wzldth.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brivivan.wzldth.R;
import com.brivivan.wzldth.db.IncomingTaskBean;
import com.brivivan.wzldth.db.SmsTaskBean;
import com.brivivan.wzldth.imagebrowser.Photo_Dialog_Fragment;
import com.brivivan.wzldth.utils.AACom;
import com.brivivan.wzldth.utils.AAImageUtil;
import com.brivivan.wzldth.utils.AAMethod;
import com.brivivan.wzldth.utils.AAPath;
import com.brivivan.wzldth.utils.AAToast;
import com.brivivan.wzldth.utils.Ahttp;
import com.brivivan.wzldth.utils.ArequestCallBack;
import com.brivivan.wzldth.utils.PermissionAlert;
import com.brivivan.wzldth.utils.Photo_Take_Util;
import com.brivivan.wzldth.utils.SpKey;
import com.brivivan.wzldth.utils.SpUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yalantis.ucrop.UCrop;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.Random;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ldr_setting)
public class Ldr_Setting_Activity extends BaseFragmentActivity {

    /**
     * Endpoint that reqData calls with GET and a "tel" parameter; parseJsonToPhone reads the
     * reply.
     */
    public static final String BAIDU_PHONE_URL = "http://mobsec-dianhua.baidu.com/dianhua_api/open/location";
    @ViewInject(R.id.et_name)
    EditText et_name;
    @ViewInject(R.id.et_phone)
    EditText et_phone;
    @ViewInject(R.id.et_gsd)
    EditText et_gsd;
    @ViewInject(R.id.iv_avatar)
    ImageView iv_avatar;
    @ViewInject(R.id.lin_gsd)
    LinearLayout lin_gsd;

    /**
     * 用于判断是来电人的设置还是来信人的设置
     * 1是来电人，2是来信人
     */
    private int ctype = SpKey.Type_Phone;
    /**
     * Request code that lets onActivityResult tell the contact picker's result apart from the
     * photo and crop results.
     */
    private static final int PICK_CONTACT = 2;

    /**
     * Output URI of the last successful crop, taken from UCrop.getOutput.
     */
    Uri resultUri;
    Photo_Dialog_Fragment photo_dialog_fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        // The call type is used when the extra is missing; any value other than Type_Phone falls
        // into the SMS branches below, even though the switch then sets no title.
        ctype = getIntent().getIntExtra("bundleData", SpKey.Type_Phone);
        //设置标题
        switch (ctype) {
            case SpKey.Type_Phone:
                mTitleBar.setTitle("来电人");
                break;
            case SpKey.Type_SMS:
                mTitleBar.setTitle("来信人");
                break;
        }

        String userName = "";
        String userPhone = "";
        String userAvatar = "";
        // Only the call task has a location field, so its row is shown and prefilled here and
        // hidden in the SMS case.
        if (ctype == SpKey.Type_Phone) {
            lin_gsd.setVisibility(View.VISIBLE);
            IncomingTaskBean taskBean = SpUtils.getTaskBean(myActivity);
            userName = taskBean.getUserName();
            userPhone = taskBean.getUserPhone();
            userAvatar = taskBean.getUserAvatar();
            et_gsd.setText(taskBean.getShowGsd());
        } else {
            lin_gsd.setVisibility(View.GONE);
            SmsTaskBean smsTaskBean = SpUtils.getSmsTaskBean(myActivity);
            userName = smsTaskBean.getUserName();
            userPhone = smsTaskBean.getUserPhone();
            userAvatar = smsTaskBean.getUserAvatar();
        }
        // Empty stored values leave the EditTexts as the layout defines them.
        if (!TextUtils.isEmpty(userName)) {
            et_name.setText(userName);
        }
        if (!TextUtils.isEmpty(userPhone)) {
            et_phone.setText(userPhone);
        }
        if (!TextUtils.isEmpty(userAvatar)) {
            AACom.displayCircleImage(iv_avatar, userAvatar);
        }
    }

    @Override
    public void initListener() {
        mTitleBar.getAction().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = et_name.getText().toString();
                String userPhone = et_phone.getText().toString();
                String showGsd = et_gsd.getText().toString();
                if (ctype == SpKey.Type_Phone) {
                    // For calls, the phone may stay empty, but a phone without a location is
                    // rejected; an empty phone with an empty location still saves. For SMS, the
                    // phone is required.
                    if (!TextUtils.isEmpty(userPhone) && TextUtils.isEmpty(showGsd)) {
                        toastShow("请输入归属地");
                        return;
                    }
                    // The bean is re-read here instead of cached, so an avatar that
                    // onActivityResult already saved after a crop is kept.
                    IncomingTaskBean taskBean = SpUtils.getTaskBean(myActivity);
                    taskBean.setUserName(userName);
                    taskBean.setUserPhone(userPhone);
                    try {
                        // currentPath is the crop target chosen when the photo dialog opened; it
                        // replaces the avatar only once a file really exists there, so cancelling
                        // the photo flow keeps the old avatar.
                        if (currentPath != null && new File(currentPath).exists()) {
                            taskBean.setUserAvatar(currentPath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    taskBean.setShowGsd(showGsd);
                    SpUtils.setTaskBean(myActivity, taskBean);
                } else {
                    if (TextUtils.isEmpty(userPhone)) {
                        toastShow("请输入电话");
                        return;
                    }
                    // The SMS path saves name, phone and avatar only; it has no location field.
                    SmsTaskBean smsTaskBean = SpUtils.getSmsTaskBean(myActivity);
                    smsTaskBean.setUserName(userName);
                    smsTaskBean.setUserPhone(userPhone);
                    try {
                        if (currentPath != null && new File(currentPath).exists()) {
                            smsTaskBean.setUserAvatar(currentPath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    SpUtils.setSmsTaskBean(myActivity, smsTaskBean);

                }
                // RESULT_OK tells the caller that the settings were saved.
                setResult(Activity.RESULT_OK);
                toastShow("保存成功");
                finish();
            }
        });
    }

    @Event({R.id.rel_phone_ldsj, R.id.btn_get_gsd, R.id.lin_choice_contact, R.id.lin_suiji})
    private void setClick(View v) {
        switch (v.getId()) {
            case R.id.lin_suiji:
                // lin_suiji fills the fields from a random contact, and lin_choice_contact opens
                // the system picker; both first ask for READ_CONTACTS.
                reqPerContact(false);
                break;
            case R.id.lin_choice_contact:
                reqPerContact(true);
                break;
            case R.id.rel_phone_ldsj:
                photo_dialog_fragment = new Photo_Dialog_Fragment();
                // A new time-based path is made on each open; it becomes UCrop's destination and
                // later the path the save action checks.
                currentPath = AAPath.getPathPhotoByTime(myActivity);
                photo_dialog_fragment.setUpdatePath(currentPath);
                photo_dialog_fragment.show(myActivity.getFragmentManager(), "Photo_Dialog_Fragment");
                break;
            case R.id.btn_get_gsd:
                reqData();
                break;
        }
    }

    /**
     * 获取到图片从手机还是相机的 路径
     */

    String currentPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Camera shots go to UCrop with the camera file as source and the dialog's update path
            // as destination.
            if (requestCode == Photo_Dialog_Fragment.REQ_CAMERA) {//从相机获得的照片的路径返回
                Photo_Take_Util.startUCrop(myActivity, photo_dialog_fragment.getCameraPath(), photo_dialog_fragment.getUpdatePath());
            } else if (requestCode == Photo_Dialog_Fragment.REQ_ALBUM) {//从相册选择，需要处理一下获得绝对地址
                // This local variable shadows the field, so an album pick never changes the
                // field's currentPath, which stays the crop target.
                String currentPath = AAImageUtil.getImageAbsolutePath(myActivity, data.getData());
                if (currentPath == null || !new File(currentPath).exists()) {
                    Toast.makeText(myActivity, "图片在本地不存在", Toast.LENGTH_SHORT).show();
                    return;
                }
                Photo_Take_Util.startUCrop(myActivity, currentPath, photo_dialog_fragment.getUpdatePath());
            } else if (requestCode == UCrop.REQUEST_CROP) {//裁剪成功返回
                System.out.println(photo_dialog_fragment.getUpdatePath() + "我的图片最终名称--------");
                // The cropped file is registered with the gallery so it shows up there.
                AAMethod.updateGallery(myActivity, new String[]{photo_dialog_fragment.getUpdatePath()});//更新相册
            }
            //获取图片返回----------------------------------------------------------------
            if (requestCode == UCrop.REQUEST_CROP) {
                resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    // Clearing the resource first keeps the old picture from showing while the new
                    // one loads.
                    iv_avatar.setImageResource(0);
                    AACom.displayCircleImage(iv_avatar, resultUri.getPath());
                    if (ctype == SpKey.Type_Phone) {
                        try {
                            IncomingTaskBean taskBean = SpUtils.getTaskBean(myActivity);
                            taskBean.setUserAvatar(resultUri.getPath());
                            SpUtils.setTaskBean(myActivity, taskBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            SmsTaskBean smsTaskBean = SpUtils.getSmsTaskBean(myActivity);
                            smsTaskBean.setUserAvatar(resultUri.getPath());
                            SpUtils.setSmsTaskBean(myActivity, smsTaskBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    toastShow("图片获取失败");
                }
            }
        }
        // This sits outside the RESULT_OK check, so a cancelled pick also reaches getContacts,
        // which returns early on null data.
        if (requestCode == PICK_CONTACT) {
            getContacts(data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen is paused, for example when the camera or picker
        // opens.
        hideSoftKeyboard();
    }

    /**
     * The normalized number from the last lookup; the success callback reads it back through
     * Ldr_Setting_Activity.this because a local there shadows the name.
     */
    String phone;

    /**
     * 查询 手机号码的归属地
     */
    @Override
    public void reqData() {
        // Only call tasks have a location, so for SMS both the button and the contact flows skip
        // the lookup.
        if (ctype != SpKey.Type_Phone)
            return;
        try {
            // Spaces are removed and only the last 11 characters are kept; for example, "+86 123
            // 4567 8901" becomes "+8612345678901" (14 characters) and then "12345678901".
            phone = et_phone.getText().toString().trim().replace(" ", "");
            if (phone.length() > 11) {
                phone = phone.substring(phone.length() - 11);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(phone)) {
            toastShow("请输入电话号码");
            return;
        }
        Ahttp ahttp = new Ahttp(myActivity, BAIDU_PHONE_URL, true);
        ahttp.addStrParams("tel", phone);
        ahttp.sendGet(new ArequestCallBack<String>(myActivity, ahttp) {

            @Override
            public void onMySuccess(String response) {
                // The normalized number is passed as the key, because the reply nests its data
                // under the queried number.
                Phone phone = parseJsonToPhone(response, Ldr_Setting_Activity.this.phone);
                // The "location" string is what fills the location field.
                et_gsd.setText(phone.getOwnerCarrier());
            }
        });
    }

    /**
     * 解析手机号码的归属地查询结果
     */
    private Phone parseJsonToPhone(String jsonResponse, String number) {
        // The expected reply is response → <number> → detail{province, operator} plus location.
        // Any missing key throws, the exception is caught, and the Phone comes back with the
        // unread fields null, so the caller may set a null location.
        Phone phone = new Phone();
        try {
            JSONObject jsonRsp = new JSONObject(jsonResponse);
            JSONObject responseObj = jsonRsp.getJSONObject("response");
            JSONObject jsonNumber = responseObj.getJSONObject(number);
            JSONObject detail = jsonNumber.getJSONObject("detail");
            phone.setNumber(number);
            phone.setProvince(detail.getString("province"));
            phone.setCarrier(detail.getString("operator"));

            phone.setOwnerCarrier(jsonNumber.getString("location"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phone;
    }

    /**
     * inner class to contain data about a single phone
     */
    public class Phone {

        private String number;
        private String province;
        private String carrier;
        private String ownerCarrier;

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCarrier() {
            return carrier;
        }

        public void setCarrier(String carrier) {
            this.carrier = carrier;
        }

        public String getOwnerCarrier() {
            return ownerCarrier;
        }

        public void setOwnerCarrier(String ownerCarrier) {
            this.ownerCarrier = ownerCarrier;
        }
    }

    /**
     * requestEach emits one Permission result for the requested permission. If it is granted,
     * ischoose picks between the picker and the random draw. If it is denied but may be asked
     * again, only a toast is shown. If it is denied for good, the settings alert appears as well.
     */
    private void reqPerContact(final boolean ischoose) {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(Manifest.permission.READ_CONTACTS)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            if (ischoose) {
                                //选择
                                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                                startActivityForResult(contactPickerIntent, PICK_CONTACT);
                            } else {
                                //随机
                                queryContactPhoneNumber();
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            AAToast.toastShow(myActivity, "拒绝权限，等待下次询问哦");
                        } else {
                            new PermissionAlert(myActivity).permissionAlert();
                            AAToast.toastShow(myActivity, "拒绝权限，不再弹出询问框，请前往APP应用设置中打开此权限");
                        }
                    }
                });
    }

    /**
     * 随机选取一个联系人
     */
    private void queryContactPhoneNumber() {
        // Each row of the phone-data table is one number, so a contact with two numbers appears
        // twice and is twice as likely to be drawn.
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone
                .NUMBER};
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone
                .CONTENT_URI, projection, null, null, null);
        if (cursor == null) {
            return;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }

        // The index lies in [0, count). The loop reads every row but acts only on the matching
        // one; for example, count 5 and random 2 fill the fields from the third row and then start
        // the lookup.
        int random = new Random().nextInt(cursor.getCount());
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int numberFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String name = cursor.getString(nameFieldColumnIndex);
            String number = cursor.getString(numberFieldColumnIndex);
            if (i == random) {
                et_name.setText(name);
                et_phone.setText(number);
                reqData();
            }
        }
        cursor.close();
    }

    private void getContacts(Intent data) {
        //* 还有一个判断条件很重要,data不能为空,不然在选择联系人界面按下 Back 键就会报错
        if (data == null) {
            return;
        }
        if (data.getData() == null) {
            return;
        }
        Uri contactData = data.getData();
        // The picker returns a contact URI, and its row gives the name, the has-number flag and
        // the id used to find the numbers.
        Cursor c = getContentResolver().query(contactData, null, null, null, null);
        if (c.moveToFirst()) {
            String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
            String number = "";
            // HAS_PHONE_NUMBER is "1" when the contact has at least one number; otherwise the
            // phone field is set to the empty string.
            if (Boolean.parseBoolean(hasPhone.equalsIgnoreCase("1") ? "true" : "false")) {
                Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                // Each row overwrites number, so for a contact with several numbers the last row
                // returned wins.
                while (phones.moveToNext()) {
                    number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                phones.close();
            }
            et_name.setText(name);
            et_phone.setText(number);
            // Same as after a random draw: the lookup runs straight away, and for the SMS type it
            // returns at once.
            reqData();
        }
        c.close();
    }

    @Override
    public void initData() {

    }
}
