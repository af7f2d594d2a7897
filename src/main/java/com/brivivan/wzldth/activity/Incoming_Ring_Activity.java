/*
 * Lets the user pick the incoming-call ringtone and turn vibration on or off, storing both in the
 * IncomingTaskBean held by SpUtils. initView reads the stored bean to set the vibrate switch and
 * work out currentpos, and initList then builds the ringtone list from RingtoneManager, marking
 * the row at currentpos. A row click previews the tone and saves its list position as the ring
 * path, while a file picked through the system picker is saved as a path with a
 * LocalRingHeader-prefixed name and clears every list check. Only one Ringtone preview is held at
 * a time in currentRingtone, and it is stopped before a new one plays and again in onPause.
 */
package com.brivivan.wzldth.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.brivivan.wzldth.R;
import com.brivivan.wzldth.adapter.Incoming_Ring_Adapter;
import com.brivivan.wzldth.bean.List_Incoming_Ring_Item;
import com.brivivan.wzldth.db.IncomingTaskBean;
import com.brivivan.wzldth.utils.AAImageUtil;
import com.brivivan.wzldth.utils.AAToast;
import com.brivivan.wzldth.utils.SpUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_incoming_ring)
public class Incoming_Ring_Activity extends BaseFragmentActivity {

    /**
     * Request code for the audio picker, matched in onActivityResult.
     */
    private int ReqLocalRing=3;
    @ViewInject(R.id.lv_list)
    RecyclerView lv_list;
    Incoming_Ring_Adapter adapter;

    View header,rel_local_audio;
    Switch sw_vibrate;
    TextView tv_local_show;
    /**
     * A stored ring name starting with this prefix marks a picked local file rather than a list
     * position, and initView tests for that prefix.
     */
    public static final String LocalRingHeader="(本地)";
    public static final String SysDefaultShow="系统默认";

    /**
     * 系统设置的铃声列表
     */
    public List<String> ringList;
    List<List_Incoming_Ring_Item> listItems =new ArrayList<>();
    /**
     * Index into listItems of the checked row: 0 is the system default, -1 means a local file, so
     * no row matches. It stays 0 when nothing is stored.
     */
    int currentpos=0;

    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initList();
    }

    @Override
    public void initView() {
        // The header holds the vibrate switch and the local-file row, and initList attaches it to
        // the adapter, so it has to be inflated before initList runs.
        header= LayoutInflater.from(myActivity).inflate(R.layout.activity_incoming_ring_header,null);
        sw_vibrate=header.findViewById(R.id.sw_vibrate);
        tv_local_show=header.findViewById(R.id.tv_local_show);
        rel_local_audio=header.findViewById(R.id.rel_local_audio);

        try {
            IncomingTaskBean taskBean=SpUtils.getTaskBean(myActivity);
            sw_vibrate.setChecked(taskBean.isVibration());

            if(!TextUtils.isEmpty(taskBean.getRingPath())){
                // Local selection: the path is a file path, so only the name is shown and no list
                // row is checked.
                if(taskBean.getRingName().startsWith(LocalRingHeader)){
                    //本地
                    currentpos=-1;
                    tv_local_show.setText(taskBean.getRingName());
                }else{
                    // For list selections the ring path holds the list position as text, as
                    // written by the item click handler, for example "3" restores row 3. A failed
                    // parse falls into the catch and leaves currentpos at 0.
                    currentpos=Integer.parseInt(taskBean.getRingPath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void reqData() {
    }

    @Override
    public void initListener() {
        sw_vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning on goes through the permission request, which saves vibration only when
                // granted. A denial sets the switch back to false, which calls this listener again
                // and saves false.
                if(isChecked){
                    openVibrate();
                }else{
                    //修改sp
                    try {
                        IncomingTaskBean taskBean=SpUtils.getTaskBean(myActivity);
                        taskBean.setVibration(false);
                        SpUtils.setTaskBean(myActivity,taskBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        rel_local_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent,ReqLocalRing);
            }
        });

    }

    @Event({

    })
    private void setClick(View view) {
        switch (view.getId()){

        }
    }

    /**
     * 初始化列表
     */
    private void initList() {
        getRing();
        lv_list.setLayoutManager(new LinearLayoutManager(myActivity));
        // Because getRing puts the default entry first, list index i matches ringtone cursor row
        // i-1.
        for (int i = 0; i< ringList.size(); i++) {
            List_Incoming_Ring_Item item=new List_Incoming_Ring_Item();
            item.name=ringList.get(i);
            if(i==currentpos){
                item.checked=true;
            }

            listItems.add(item);
        }

        adapter=new Incoming_Ring_Adapter(listItems);
        adapter.addHeaderView(header);
        lv_list.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //修改选中状态
                for (int i = 0; i < listItems.size(); i++) {
                    List_Incoming_Ring_Item item=listItems.get(i);
                    if(item.checked){
                        item.checked=false;
                        adapter.setData(i,item);
                    }
                }
                listItems.get(position).checked=true;
                adapter.setData(position,listItems.get(position));

                // Stops any preview still playing so two tones never sound together.
                if(currentRingtone!=null){
                    if(currentRingtone.isPlaying()){
                        currentRingtone.stop();
                    }
                }

                // Rows after the first map to cursor rows one lower, for example position 3 plays
                // cursor row 2. The cursor is fetched first so that getRingtone can read from it.
                if (position != 0) {
                    try {
                        RingtoneManager rm = new RingtoneManager(myActivity);
                        rm.setType(RingtoneManager.TYPE_RINGTONE);
                        // the cursor has to be loaded before getRingtone
                        rm.getCursor();
                        currentRingtone= rm.getRingtone(position-1);
                        currentRingtone.play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Uri uri;
                try {

                    // Position 0 previews whatever the phone's default ringtone currently is, not
                    // a fixed tone.
                    if (position == 0) {
                        uri = RingtoneManager.getActualDefaultRingtoneUri(myActivity, RingtoneManager.TYPE_RINGTONE);
                        currentRingtone= RingtoneManager.getRingtone(myActivity, uri);
                        currentRingtone.play();
                    }

                    try {
                        //修改sp
                        IncomingTaskBean taskBean=SpUtils.getTaskBean(myActivity);
                        // Saves the position, not a Uri. initView reads it back with
                        // Integer.parseInt to restore the checked row, so the row order from
                        // getRing has to stay the same between runs.
                        taskBean.setRingPath(""+position);
                        if(position==0){
                            taskBean.setRingName(SysDefaultShow);
                        }else{
                            // The saved name is the title of the tone just previewed at that
                            // position.
                            taskBean.setRingName(currentRingtone.getTitle(myActivity));
                        }
                        SpUtils.setTaskBean(myActivity,taskBean);
                        // Clears the local-file label, since a list choice replaces any picked
                        // file.
                        tv_local_show.setText("");
                        //调整选中状态
                        listItems.get(position).checked=true;
                        adapter.setData(position,listItems.get(position));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Stops the preview when the screen leaves the foreground so it does not keep ringing
            // in the background.
            if(currentRingtone!=null){
                currentRingtone.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Ringtone currentRingtone;
    /**
     * Rebuilds ringList with the default label first, followed by the title column (index 1) of
     * each row in the RingtoneManager ringtone cursor, in cursor order. With no system ringtones
     * the list holds only the default entry.
     */
    public void getRing(){
        ringList=new ArrayList<>();
        ringList.add(SysDefaultShow);

        RingtoneManager rm = new RingtoneManager(myActivity);
        rm.setType(RingtoneManager.TYPE_RINGTONE);
        Cursor cursor = rm.getCursor();
        if (cursor.moveToFirst()) {
            do {
                ringList.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }

    }


    /**
     * 开启震动权限
     */
    private void openVibrate() {
        RxPermissions rxPermissions = new RxPermissions(this); // where this is an Activity instance

        // requestEach emits one Permission result for VIBRATE, and the branches below tell apart a
        // grant, a plain denial and a denial with "never ask again".
        rxPermissions.requestEach(Manifest.permission.VIBRATE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // `permission.name` is granted !
                            try {
                                IncomingTaskBean taskBean=SpUtils.getTaskBean(myActivity);
                                taskBean.setVibration(true);
                                SpUtils.setTaskBean(myActivity,taskBean);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                            LogUtil.e("testRxPermission CallBack onPermissionsDenied() : "+permission.name+"request denied");
                            AAToast.toastShow(myActivity,"拒绝权限，等待下次询问哦");
                            sw_vibrate.setChecked(false);

                        } else {
                            // Denied permission with ask never again
                            // Need to go to the settings
                            LogUtil.e("testRxPermission CallBack onPermissionsDenied() : this "+permission.name+" is denied and never ask again");
                            AAToast.toastShow(myActivity,"拒绝权限，不再弹出询问框，请前往APP应用设置中打开此权限");
                            sw_vibrate.setChecked(false);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {

            // A cancelled picker returns a result code other than RESULT_OK and changes nothing.
            if (resultCode == RESULT_OK) {
                if (requestCode==ReqLocalRing){
                    // Turns the returned content Uri into a file path. If the file does not exist,
                    // the stored choice is left unchanged.
                    String filePath=AAImageUtil.getImageAbsolutePath(myActivity, data.getData());
                    File file=new File(filePath);
                    if(!file.exists()){
                        toastShow("文件不存在");
                        return;
                    }

                    try {
                        //修改sp
                        IncomingTaskBean taskBean=SpUtils.getTaskBean(myActivity);
                        taskBean.setRingPath(filePath);
                        // The LocalRingHeader prefix is what initView later checks to tell this
                        // path apart from a list position.
                        taskBean.setRingName(LocalRingHeader+file.getName());
                        SpUtils.setTaskBean(myActivity,taskBean);

                        tv_local_show.setText(taskBean.getRingName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //选中状态设为false
                    try {
                        // With a local file chosen, no list row stays checked.
                        for (int i = 0; i < listItems.size(); i++) {
                            List_Incoming_Ring_Item item=listItems.get(i);
                            if(item.checked){
                                item.checked=false;
                                adapter.setData(i,item);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
