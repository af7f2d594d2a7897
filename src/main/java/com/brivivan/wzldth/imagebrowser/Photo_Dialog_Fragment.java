package com.brivivan.wzldth.imagebrowser;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.brivivan.wzldth.R;
import com.brivivan.wzldth.dialog.AAShowDialog;
import com.brivivan.wzldth.utils.AAPath;
import com.brivivan.wzldth.utils.AAToast;
import com.brivivan.wzldth.utils.PermissionAlert;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;

import io.reactivex.functions.Consumer;

/**
 * Bottom dialog offering 拍照 / 从相册选择. Both are started on the activity, so its
 * onActivityResult gets request 51 (the photo is in getCameraPath()) or 52 (the picked image's
 * Uri in the data); the activity then crops into getUpdatePath().
 */
public class Photo_Dialog_Fragment extends DialogFragment {

    public static final int REQ_CAMERA = 51;//拍照
    public static final int REQ_ALBUM = 52;//相册

    private String updatePath;//裁剪后图片的保存路径
    private String cameraPath;//拍照图片的保存路径

    public void setUpdatePath(String updatePath) {
        this.updatePath = updatePath;
    }

    public String getUpdatePath() {
        return updatePath;
    }

    public String getCameraPath() {
        return cameraPath;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = AAShowDialog.bottomDialog(getActivity(), R.layout.dialog_photo);
        initView(dialog.getWindow().getDecorView());
        return dialog;
    }

    private void initView(View view) {
        view.findViewById(R.id.tv_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is kept because the dialog is gone when the permission answer
                // arrives.
                Activity activity = getActivity();
                dismiss();
                reqPerCamera(activity);
            }
        });
        view.findViewById(R.id.tv_choose_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                dismiss();
                startAlbum(activity);
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The manifest declares CAMERA, so the system camera may only be started once it is granted.
     */
    private void reqPerCamera(final Activity activity) {
        RxPermissions rxPermissions = new RxPermissions((FragmentActivity) activity);
        rxPermissions.requestEach(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            startCamera(activity);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            AAToast.toastShow(activity, "拒绝权限，等待下次询问哦");
                        } else {
                            new PermissionAlert(activity).permissionAlert();
                            AAToast.toastShow(activity, "拒绝权限，不再弹出询问框，请前往APP应用设置中打开此权限");
                        }
                    }
                });
    }

    private void startCamera(Activity activity) {
        cameraPath = AAPath.getPathPhotoByTime(activity);
        // The crop reads this file and writes updatePath, so the two must differ.
        if (cameraPath.equals(updatePath)) {
            File same = new File(cameraPath);
            cameraPath = new File(same.getParentFile(), "camera_" + same.getName()).getAbsolutePath();
        }
        File file = new File(cameraPath);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // A file:// Uri may not leave the app from N on: the camera gets a content Uri it
                // may write to.
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            activity.startActivityForResult(intent, REQ_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
            AAToast.toastShow(activity, "无法打开相机");
        }
    }

    private void startAlbum(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, REQ_ALBUM);
        } catch (Exception e) {
            e.printStackTrace();
            AAToast.toastShow(activity, "无法打开相册");
        }
    }
}
