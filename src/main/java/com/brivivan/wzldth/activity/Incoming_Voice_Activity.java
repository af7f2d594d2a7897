/*
 * Lists the voices that can be chosen for an incoming call and lets the user record a new one or
 * pick an audio file. initList rebuilds everything from scratch each time: two top-level groups,
 * the first holding three built-in samples and the audio files in the recording directory, each
 * checked when it matches the record name or path stored in SpUtils. Recording and file picking
 * both need a runtime permission, and their results come back through onActivityResult, which
 * saves any picked file and calls initList again. The adapter calls back into choiceSysVoice and
 * setChecked, and both end by refreshing the list from the stored bean.
 */
package com.brivivan.wzldth.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.brivivan.wzldth.R;
import com.brivivan.wzldth.adapter.Incoming_Voice_Adapter;
import com.brivivan.wzldth.bean.Incoming_Voice_Level1_Bean;
import com.brivivan.wzldth.bean.Incoming_Voice_Level2_Bean;
import com.brivivan.wzldth.db.IncomingTaskBean;
import com.brivivan.wzldth.utils.AAImageUtil;
import com.brivivan.wzldth.utils.AAPath;
import com.brivivan.wzldth.utils.AAToast;
import com.brivivan.wzldth.utils.FileComparator;
import com.brivivan.wzldth.utils.PermissionAlert;
import com.brivivan.wzldth.utils.SpUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_incoming_voice)
public class Incoming_Voice_Activity extends BaseFragmentActivity {

    Incoming_Voice_Adapter  adapter;
    @ViewInject(R.id.lv_list)
    RecyclerView lv_list;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refresh;
    View rel_start_record;

    /**
     * The two top-level group entries, cleared and refilled on every initList call so that they
     * are never duplicated.
     */
    private List<MultiItemEntity> itemBeans=new ArrayList<>();


    //系统例语名称
    public static final String[] Msys_name=new String[]{
            "狗丢了(例)",
            "火车开了(例)",
            "等吃饭(例)"};
    //系统例语标记
    public static final String Msys_mark="(例)";
    //系统例语资源
    public static final int[] Msys_raw=new int[]{
            R.raw.msys_gdl,
            R.raw.msys_hckl,
            R.raw.msys_dcf};


    /**
     * The two request codes differ, so onActivityResult can tell the recorder result apart from
     * the picker result.
     */
    private static final int StartRecord=1;//开始录音返回参数
    private int ReqLocalVoice=3;//选择本地文件录音

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initList();
    }

    @Event({})
    private void setClick(View view) {
        switch (view.getId()){

        }
    }

    /**
     * 初始化
     */
    private void initList() {
        // Reads the stored selection once for the whole rebuild, and each child row is checked
        // against it.
        IncomingTaskBean taskBean=SpUtils.getTaskBean(myActivity);
        itemBeans.clear();
        lv_list.setLayoutManager(new LinearLayoutManager(myActivity));
        for (int i = 0; i <2; i++) {
            //-----------------------------------1级-----------------------
            Incoming_Voice_Level1_Bean firstLevel=new Incoming_Voice_Level1_Bean();
            if(i==0){
                //我的录音
                firstLevel.setTitle("我的录音");

                //-----------------------------------系统例1-----------------------
                for (String sampleName : Msys_name) {
                    Incoming_Voice_Level2_Bean secondLevel = new Incoming_Voice_Level2_Bean();
                    secondLevel.setFileName(sampleName);
                    try {
                        if (taskBean.getRecordName() != null) {
                            // A built-in sample counts as selected when its name contains the
                            // stored record name.
                            if (sampleName.contains(taskBean.getRecordName())) {
                                secondLevel.setChecked(true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    secondLevel.setVoiceType(1);
                    firstLevel.addSubItem(secondLevel);
                }
                //-----------------------------------系统例1-----------------------


                //-----------------------------------本地录音-----------------------
                //我的录音文件名列表
                File[] files=new File(AAPath.getAmrDir(myActivity)).listFiles();
                // listFiles returns null when the directory is missing or cannot be read, and then
                // only the built-in samples are listed.
                if(files!=null){
                    List<File> fileList= Arrays.asList(files);
                    // Sorts with FileComparator before filtering, so the rows follow its ordering.
                    Collections.sort(fileList, new FileComparator());
                    for (int j = 0; j < fileList.size(); j++) {
                        if (fileList.get(j).getName().indexOf(".")>=0){
                            // The extension is taken from the first dot, so "rec.amr" gives ".amr"
                            // and is listed, but "a.b.mp3" gives ".b.mp3" and is skipped. Names
                            // with no dot are skipped as well.
                            String extension=fileList.get(j).getName().substring(fileList.get(j).getName().indexOf("."));
                            if (extension.toLowerCase().equals(".mp3")||
                                    extension.toLowerCase().equals(".amr")||
                                    extension.toLowerCase().equals(".mp4")) {
                                Incoming_Voice_Level2_Bean secondLevel = new Incoming_Voice_Level2_Bean();
                                secondLevel.setFileName(fileList.get(j).getName());
                                try {
                                    if (taskBean.getRecordPath() != null) {
                                        // A recording is checked when the stored path is its
                                        // path.
                                        if(taskBean.getRecordPath().equals(fileList.get(j).getPath())){
                                            secondLevel.setChecked(true);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                secondLevel.setVoiceType(1);
                                firstLevel.addSubItem(secondLevel);
                            }
                        }
                    }
                }
                //-----------------------------------本地录音-----------------------


            }

            // The second group gets only a title and no children here.
            if(i==1){
                //系统语音
                firstLevel.setTitle(SysVoiceShow);
            }


            itemBeans.add(firstLevel);
        }

        // A new adapter and header are made on each rebuild, so the record button listener is set
        // again each time.
        adapter=new Incoming_Voice_Adapter(this,itemBeans);


        View header= LayoutInflater.from(myActivity).inflate(R.layout.activity_incoming_voice_header,null);
        adapter.addHeaderView(header);
        rel_start_record=header.findViewById(R.id.rel_start_record);
        rel_start_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecord();
            }
        });

        lv_list.setAdapter(adapter);
        //默认展开
        adapter.expand(1);

    }


    public final static String SysVoiceShow="系统语音";
    /**
     * Opens Record_Activity only when RECORD_AUDIO is granted. The other two branches only show a
     * toast.
     */
    private void startRecord() {
        RxPermissions rxPermissions = new RxPermissions(this); // where this is an Activity instance

        rxPermissions.requestEach(Manifest.permission.RECORD_AUDIO)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // `permission.name` is granted !
                            LogUtil.i("testRxPermission CallBack onPermissionsGranted() : "+permission.name+" request granted , to do something...");
                            animStartActivityForResult(Record_Activity.class,StartRecord);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                            LogUtil.e("testRxPermission CallBack onPermissionsDenied() : "+permission.name+"request denied");
                            AAToast.toastShow(myActivity,"拒绝权限，等待下次询问哦");

                        } else {
                            // Denied permission with ask never again
                            // Need to go to the settings
                            LogUtil.e("testRxPermission CallBack onPermissionsDenied() : this "+permission.name+" is denied and never ask again");
                            AAToast.toastShow(myActivity,"拒绝权限，不再弹出询问框，请前往APP应用设置中打开此权限");
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is rebuilt after any return from the recorder, whatever the result code, so a
        // newly saved file appears.
        if (requestCode==StartRecord){
            //刷新列表
            initList();
        }

        if (resultCode==RESULT_OK){
            if(requestCode==ReqLocalVoice){
                // Resolves the picked Uri to a path and stops with a toast if there is no file
                // there.
                String filePath= AAImageUtil.getImageAbsolutePath(myActivity, data.getData());
                File file=new File(filePath);
                if(!file.exists()){
                    toastShow("文件不存在");
                    return;
                }

                //保存选中的本地录音
                try {
                    IncomingTaskBean taskBean=SpUtils.getTaskBean(myActivity);
                    taskBean.setRecordPath(filePath);
                    // Uses the same prefix string as Incoming_Ring_Activity.LocalRingHeader to
                    // mark a picked local file.
                    taskBean.setRecordName("(本地)"+file.getName());
                    SpUtils.setTaskBean(myActivity,taskBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //刷新列表
                initList();

            }
        }
    }

    /**
     * 选择系统语音
     */
    public void choiceSysVoice() {
        reqPerReadStorage();
    }

    /**
     * 读取sdcard权限
     */
    private void reqPerReadStorage() {
        RxPermissions rxPermissions = new RxPermissions(this); // where this is an Activity instance

        rxPermissions.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // `permission.name` is granted !
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("audio/*");
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            startActivityForResult(intent,ReqLocalVoice);

                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                            LogUtil.e("testRxPermission CallBack onPermissionsDenied() : "+permission.name+"request denied");
                            AAToast.toastShow(myActivity,"拒绝权限，等待下次询问哦");
                        } else {
                            // Denied permission with ask never again
                            // Need to go to the settings
                            LogUtil.e("testRxPermission CallBack onPermissionsDenied() : this "+permission.name+" is denied and never ask again");
                            // After a permanent denial, PermissionAlert is shown along with the
                            // toast.
                            final PermissionAlert permissionAlert=new PermissionAlert(myActivity);
                            permissionAlert.permissionAlert();
                            AAToast.toastShow(myActivity,"拒绝权限，不再弹出询问框，请前往APP应用设置中打开此权限");
                        }
                    }
                });
    }


    /**
     * Public hook that rebuilds the list, so the checks follow the selection now held in SpUtils.
     */
    public void setChecked() {
        //刷新列表
        initList();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void reqData() {

    }

    @Override
    public void initListener() {

    }


}
