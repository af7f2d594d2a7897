/*
 * Drives a two-level voice picker: level-1 rows are group headers and level-2 rows are recordings
 * under them. The header titled 系统语音 passes clicks to the activity's choiceSysVoice and shows the
 * stored record name when it starts with (本地); other headers expand or collapse their children, or
 * toast when they have none. A recording row saves its display name and path into the stored task
 * bean and asks the activity to refresh ticks. Its play button goes through playRecord, which
 * shares one MediaPlayer, the current path and the last play icon across rows so only one
 * recording plays at a time.
 */
package com.brivivan.wzldth.adapter;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.brivivan.wzldth.R;
import com.brivivan.wzldth.activity.Incoming_Voice_Activity;
import com.brivivan.wzldth.bean.Incoming_Voice_Level1_Bean;
import com.brivivan.wzldth.bean.Incoming_Voice_Level2_Bean;
import com.brivivan.wzldth.db.IncomingTaskBean;
import com.brivivan.wzldth.utils.AAPath;
import com.brivivan.wzldth.utils.AAToast;
import com.brivivan.wzldth.utils.SpUtils;

import java.io.File;
import java.util.List;

/*
来电语音选择
 */

public class Incoming_Voice_Adapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * At most one player exists; it is released and nulled on completion, on a failed start, or
     * when a playing track is stopped by a new tap.
     */
    private MediaPlayer mPlayer = null;
    private Incoming_Voice_Activity cActivity;
    /**
     * Path of the last successful start; it is not cleared on completion, and is used only to tell
     * a repeat tap on the same recording from a tap on another.
     */
    private String currentPlayPath;
    /**
     * Play icon of the row last started, reset to the play image when a different recording
     * starts.
     */
    private ImageView lastView;

    public Incoming_Voice_Adapter(Incoming_Voice_Activity activity, List<MultiItemEntity> data) {
        super(data);
        addItemType(1, R.layout.incoming_voice_item1);
        addItemType(2, R.layout.incoming_voice_item2);
        cActivity = activity;
    }


    @Override
    protected void convert(final BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case 1:

                final Incoming_Voice_Level1_Bean level1 = (Incoming_Voice_Level1_Bean) item;
                helper.setText(R.id.tv_show, level1.getTitle());
                if (level1.hasSubItem() && level1.isExpanded()) {
                    helper.setImageResource(R.id.iv_arrow, R.drawable.arrow_bottom);
                } else {
                    helper.setImageResource(R.id.iv_arrow, R.drawable.arrow_right);
                }

                if (level1.getTitle().equals("系统语音")) {
                    IncomingTaskBean incomingTaskBean = SpUtils.getTaskBean(cActivity);
                    if (incomingTaskBean.getRecordName().startsWith("(本地)")) {
                        helper.setText(R.id.tv_showSysVoice, incomingTaskBean.getRecordName());
                    } else {
                        helper.setText(R.id.tv_showSysVoice, "");
                    }
                    helper.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            cActivity.choiceSysVoice();
                        }
                    });
                } else {


                    helper.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Position is read at click time, since expanding and collapsing shift
                            // rows after this holder was bound.
                            int pos = helper.getAdapterPosition();
                            if (level1.hasSubItem()) {
                                if (level1.isExpanded()) {
                                    collapse(pos);
                                } else {
                                    expand(pos);
                                }
                            } else {
                                AAToast.toastShow(cActivity, "请先录音");
                            }
                        }
                    });
                }

                break;
            case 2:
                final Incoming_Voice_Level2_Bean level2 = (Incoming_Voice_Level2_Bean) item;

                // Only items with voiceType 1 get their text, listeners and tick set here.
                if (level2.getVoiceType() == 1) {
                    String show;
                    // Sample entries marked (例) show their name without the marker; any other name
                    // is read as a 14-digit timestamp and must have at least 14 characters, or
                    // substring throws.
                    if (level2.getFileName().contains("(例)")) {
                        show = level2.getFileName().replace("(例)", "");
                    } else {

                        show = level2.getFileName();

                        // Characters 0-3, 4-5 and 6-7 become year, month and day, then a tab, and
                        // 8-9, 10-11 and 12-13 become hour, minute and second; anything after
                        // position 14, such as an extension, is dropped. So "YYYYMMDDhhmmss.amr"
                        // becomes "YYYY年MM月DD日\thh:mm:ss".
                        show = show.substring(0, 4) + "年"
                                + show.substring(4, 6) + "月"
                                + show.substring(6, 8) + "日\t"
                                + show.substring(8, 10) + ":"
                                + show.substring(10, 12) + ":"
                                + show.substring(12, 14);
                    }


                    helper.getView(R.id.iv_play).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            playRecord((ImageView) v, AAPath.getAmrDir(mContext) + File.separator + level2.getFileName());
                            notifyDataSetChanged();
                        }
                    });


                    // Captured as final for the listener below, which stores this formatted name,
                    // not the raw file name, as the record name.
                    final String shownName = show;
                    helper.setText(R.id.tv_show, show);

                    helper.getView(R.id.lin_mitem).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                IncomingTaskBean incomingTaskBean = SpUtils.getTaskBean(mContext);
                                incomingTaskBean.setRecordName(shownName);
                                incomingTaskBean.setRecordPath(AAPath.getAmrDir(mContext) + File.separator + level2.getFileName());
                                SpUtils.setTaskBean(mContext, incomingTaskBean);
                                // If saving the task bean throws, the error is only logged and the
                                // activity is not asked to refresh.
                                cActivity.setChecked();//更新界面
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });


                    if (level2.isChecked()) {
                        //选中状态
                        helper.getView(R.id.iv_check).setVisibility(View.VISIBLE);
                    } else {
                        helper.getView(R.id.iv_check).setVisibility(View.INVISIBLE);
                    }

                }
                break;
        }
    }


    /**
     * Toggles playback. A tap on the recording already playing stops it and restores its play
     * icon. A tap on another recording stops any current one and starts the new one. Paths
     * containing (例) skip the file check and play from raw resources.
     */
    public void playRecord(final ImageView playView, String playPath) {
        // Real files must exist and be non-empty; otherwise a toast is shown and nothing is
        // stopped or started.
        if (!playPath.contains("(例)")) {
            if (playPath == null || !new File(playPath).exists()
                    || new File(playPath).length() <= 0) {
                Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (null != mPlayer) {
            try {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                    mPlayer.release();
                    mPlayer = null;
                    try {
                        // A matching path means a second tap on the same row, which only stops
                        // playback.
                        if (null != this.currentPlayPath && this.currentPlayPath.equals(playPath)) {
                            //重复点击一个地址 才置换为停止状态
                            playView.setImageResource(R.drawable.ldyy_play);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        try {
            playView.setImageResource(R.drawable.record_lz2);
            // For a different path the previous row's icon goes back to play and this view becomes
            // lastView; for the same path lastView already points here.
            if (null == this.currentPlayPath || !this.currentPlayPath.equals(playPath)) {
                if (null != lastView) {
                    lastView.setImageResource(R.drawable.ldyy_play);
                }
                lastView = playView;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        mPlayer = new MediaPlayer();
        try {
            if (playPath.contains("(例)")) {
                // The sample is chosen by matching the path's ending against Msys_name and playing
                // the raw resource at the same index in Msys_raw, so the two arrays must stay
                // aligned; MediaPlayer.create returns an already prepared player.
                for (int i = 0; i < Incoming_Voice_Activity.Msys_name.length; i++) {
                    if (playPath.endsWith(Incoming_Voice_Activity.Msys_name[i])) {
                        mPlayer = MediaPlayer.create(mContext, Incoming_Voice_Activity.Msys_raw[i]);
                        break;
                    }
                }

            } else {
                mPlayer.setDataSource(playPath);
                mPlayer.prepare();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On completion the icon is reset and the player released and nulled, so the next tap
        // starts fresh even on the same path.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                //播放完成
                try {
                    playView.setImageResource(R.drawable.ldyy_play);
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mPlayer.release();
                mPlayer = null;

            }
        });

        try {
            mPlayer.start();
            // The path is recorded only after start succeeds; on failure the player is released
            // and a failure toast is shown.
            this.currentPlayPath = playPath;
        } catch (Exception e1) {
            e1.printStackTrace();
            if (null != mPlayer) {
                mPlayer.release();
                mPlayer = null;
            }
            Toast.makeText(mContext, "播放失败", Toast.LENGTH_LONG).show();
        }
    }
}
