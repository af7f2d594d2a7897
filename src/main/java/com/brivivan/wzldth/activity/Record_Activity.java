/*
 * Records microphone audio as a series of AMR-NB segment files, with each tap on the record button
 * either starting a new segment or closing the current one. Segments shorter than limitTime are
 * deleted, and longer ones are queued in mLypdList. Saving concatenates the queued segments into
 * one new file in the same directory, then deletes the segments. The chronometer carries time
 * across pauses through recordingTime and is reset on save. Playback plays only the last merged
 * file in hcfileName, and both the title back button and the back key go through backFinish, which
 * offers to save or discard an active recording.
 */
package com.brivivan.wzldth.activity;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivivan.wzldth.R;
import com.brivivan.wzldth.dialog.AAMyAlertDialog;
import com.brivivan.wzldth.utils.AADate;
import com.brivivan.wzldth.utils.AAPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_record)
public class Record_Activity extends BaseFragmentActivity {


    /**
     * True while no segment is being recorded; startRecord clears it and stopRecordPart sets it
     * again, so it is the toggle state of the record button.
     */
    private boolean isPause = true;
    /**
     * Static directory set in initData; the names of both segment files and merged files are built
     * on it.
     */
    private static String path = "";
    /**
     * Path of the segment being recorded; stopRecordPart either deletes this file or queues it.
     */
    private String fileName = null;
    @ViewInject(R.id.iv_start_record)
    public ImageView iv_start_record;

    @ViewInject(R.id.chronometer)
    public Chronometer mChronometer;

    private MediaRecorder mRecorder = null;
    /**
     * Wall-clock start of the current segment, compared against limitTime when the segment is
     * closed.
     */
    private long currentTime;
    /**
     * Minimum segment length in milliseconds: a segment lasting 999 ms is deleted, while one
     * lasting 1000 ms is kept.
     */
    private long limitTime = 1000;
    private ArrayList<String> mLypdList = new ArrayList<>();// 用来容纳每次录音的名字，以便合成音频使用
    /**
     * Path of the latest merged file; playRecord plays only this file, so nothing is playable
     * before the first save.
     */
    private String hcfileName;

    /**
     * Chronometer milliseconds accumulated over earlier segments, so the display resumes from the
     * running total rather than from zero.
     */
    private long recordingTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reqData();
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        // Must run before any recording, because startRecord and saveRecord both build paths from
        // this directory.
        path = AAPath.getAmrDir(myActivity);
    }

    @Override
    public void reqData() {
    }

    @Override
    public void initListener() {
        mTitleBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backFinish();
            }
        });
    }

    /**
     * xUtils binds clicks on these three views to this method.
     */
    @Event({R.id.iv_start_record, R.id.iv_play, R.id.iv_save})
    private void setClick(View view) {
        switch (view.getId()) {
            case R.id.iv_save:
                saveRecord();
                break;
            case R.id.iv_play:
                playRecord();
                break;
            case R.id.iv_start_record:
                startRecord();
                break;
        }
    }

    public void startRecord() {
        // The same button both starts and pauses, chosen by isPause.
        if (isPause) {
            isPause = false;
            // The name has one-second resolution, so it is 14 digits followed by .amr.
            fileName = path + File.separator + AADate.getCurrentTime("yyyyMMddHHmmss") + ".amr";
            currentTime = System.currentTimeMillis();
            toastShow("正在录音");
            onRecordStart();
            iv_start_record.setImageResource(R.drawable.record_lz2);
            // A fresh recorder is built for each segment, and the setters run in the order
            // MediaRecorder requires: source, format, output file, then encoder, all before
            // prepare.
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setOutputFile(fileName);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            try {
                mRecorder.prepare();
            } catch (Exception e) {
                Toast.makeText(Record_Activity.this, "录音器启动失败，请返回重试！", Toast.LENGTH_LONG).show();
                mRecorder.release();
                mRecorder = null;
            }
            if (mRecorder != null) {
                mRecorder.start();
            }
        } else {
            // 说明是点了暂停
            pauseMyRecord();
        }
    }

    private void pauseMyRecord() {
        toastShow("暂停录音");
        stopRecordPart();
    }

    /**
     * 停止当前这一段录音：够长的存入 mLypdList，太短的删除
     */
    private void stopRecordPart() {
        // The button image and chronometer are updated even when no recorder exists.
        isPause = true;
        onRecordPause();
        iv_start_record.setImageResource(R.drawable.record_lz1);
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {// 还没录到数据时stop会抛异常
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
            // For example, a segment closed 600 ms after it started gives 600 < 1000, so its file
            // is deleted and never queued.
            if (System.currentTimeMillis() - currentTime < limitTime) {// 最短录音时间大于等于1秒
                File recordFile = new File(fileName);
                if (fileName != null && recordFile.exists()) {
                    recordFile.delete();
                }
            } else {
                if (fileName != null && mLypdList != null) {
                    mLypdList.add(fileName);
                }
            }
        }
    }

    /**
     * Player for the merged file: saveRecord refuses to run while it plays, playRecord toggles it,
     * and onPause stops it.
     */
    private MediaPlayer mPlayer = null;

    public void saveRecord() {
        try {
            if (mPlayer != null && mPlayer.isPlaying()) {
                toastShow("正在试听");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes any active segment first so that it is queued, if long enough, before the
        // emptiness check.
        if (!isPause) {
            stopRecordPart();
        }
        try {
            // After the previous step isPause is always true, so this check runs on every call,
            // and an empty queue means there is nothing to merge.
            if (isPause) {
                if (mLypdList == null || mLypdList.size() == 0) {
                    toastShow("请先录音");
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Resets the chronometer so the next recording starts from zero.
        onRecordStop();
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
        hcfileName = path + "/" + AADate.getCurrentTime("yyyyMMddHHmmss") + ".amr";

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(hcfileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        FileInputStream fileInputStream = null;
        try {
            // Segments are concatenated in the order they were queued.
            for (int i = 0; i < mLypdList.size(); i++) {
                File file = new File(mLypdList.get(i));
                fileInputStream = new FileInputStream(file);
                // The buffer is sized from available(), which is taken as the whole file length,
                // and every write uses that full length.
                byte[] mByte = new byte[fileInputStream.available()];
                int length = mByte.length;
                // 第一个录音文件保留文件头，其他文件需要去掉前6个字节的文件头
                if (i == 0) {
                    while ((fileInputStream.read(mByte)) != -1) {
                        fileOutputStream.write(mByte, 0, length);
                    }
                } else {
                    // Six bytes is the length of the single-channel AMR file header, so for
                    // example a 1606-byte later segment adds 1600 bytes.
                    int lyNum = 6;
                    while ((fileInputStream.read(mByte)) != -1) {
                        fileOutputStream.write(mByte, lyNum, length - lyNum);
                    }
                }
                fileInputStream.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(Record_Activity.this, "录音合成出错，请重试！", Toast.LENGTH_LONG).show();
            // 出错后，也不必再费力去合成了，删除文件
            for (int i = 0; i < mLypdList.size(); i++) {
                File file = new File(mLypdList.get(i));
                if (file.exists()) {
                    file.delete();
                }
            }
            mLypdList.clear();
            new File(hcfileName).delete();
            return;
        } finally {
            // Runs even after the return in the catch block, closing whichever streams were
            // opened.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 将mLypdList里面的文件清空
        clearNowFile();
        toastShow("保存成功");
        // "返回" closes the screen, while "继续录音" only dismisses the dialog, leaving an empty queue
        // ready for a new take.
        final AAMyAlertDialog myAlertDialog = new AAMyAlertDialog(myActivity);
        myAlertDialog.setMessage("保存成功");
        myAlertDialog.setPositiveButton("返回", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myAlertDialog.dismiss();
                animFinish();
            }
        });
        myAlertDialog.setNegativeButton("继续录音", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myAlertDialog.dismiss();
            }
        });
        myAlertDialog.show();
    }

    /**
     * Deletes every queued segment file and empties the queue; it is used after a successful merge
     * and when the user discards on back.
     */
    private void clearNowFile() {
        for (int i = 0; i < mLypdList.size(); i++) {
            File file = new File(mLypdList.get(i));
            if (file.exists()) {
                file.delete();
            }
        }
        mLypdList.clear();
    }

    public void onRecordStart() {
        // Setting the base to now minus the accumulated time continues the count; for example,
        // 5000 ms already recorded makes the display resume at 00:05.
        mChronometer.setBase(SystemClock.elapsedRealtime() - recordingTime);
        mChronometer.start();
    }

    public void onRecordPause() {
        mChronometer.stop();
        // Stores the total elapsed time so that the next onRecordStart resumes from it.
        recordingTime = SystemClock.elapsedRealtime() - mChronometer.getBase();
    }

    public void onRecordStop() {
        recordingTime = 0;
        mChronometer.setBase(SystemClock.elapsedRealtime());
        mChronometer.stop();
    }

    /**
     * 播放录音文件
     */
    public void playRecord() {
        // Only a merged, non-empty file counts as playable, so unsaved segments cannot be heard.
        boolean hasSavedRecord = (hcfileName != null) && new File(hcfileName).exists()
                && (new File(hcfileName).length() > 0);
        if (hasSavedRecord) {
            if (!isPause) {
                toastShow("正在录音中");
                return;
            }
        } else {
            toastShow("请先录音");
            return;
        }
        // A tap during playback stops it and returns; a tap when idle releases the old player and
        // starts a new one.
        if (mPlayer != null) {
            try {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                    mPlayer.release();
                    mPlayer = null;
                    return;
                } else {
                    mPlayer.release();
                    mPlayer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mPlayer = new MediaPlayer();
        // Releasing and nulling on completion lets the next tap start playback from the beginning.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlayer.release();
                mPlayer = null;
            }
        });
        try {
            mPlayer.setDataSource(hcfileName);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            Toast.makeText(this, "播放失败,可返回重试！", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtnFlag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backFinish();
                rtnFlag = true;   //返回TRUE表示拦截返回键,不会调用系统的返回方法
                break;
            default:
                rtnFlag = super.onKeyDown(keyCode, event);
                break;
        }
        return rtnFlag;
    }

    /**
     * When recording, the current segment is closed first, then "保存" merges the queue before
     * finishing, and "取消" deletes the queued segments before finishing.
     */
    private void backFinish() {
        try {
            if (!isPause) {
                pauseMyRecord();
                final AAMyAlertDialog alertDialog = new AAMyAlertDialog(myActivity);
                alertDialog.setMessage("正在录音中，是否保存录音");
                alertDialog.setPositiveButton("保存", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveRecord();
                        animFinish();
                    }
                });
                alertDialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearNowFile();
                        animFinish();
                    }
                });
                alertDialog.show();
            } else {
                animFinish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }
}
