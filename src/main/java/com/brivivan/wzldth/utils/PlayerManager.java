/*
 * A lazily created singleton that records the chosen output mode and applies it to the system
 * AudioManager. Speaker and earpiece both switch to in-communication mode and differ only in the
 * speakerphone flag. Normal restores normal mode with the speaker off. init must run first; before
 * that, a change is recorded but not applied.
 */
package com.brivivan.wzldth.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * 声音输出切换：外放、听筒、普通
 */
public class PlayerManager {

    /**
     * 外放（免提）
     */
    public static final int MODE_SPEAKER = 0;
    /**
     * 听筒
     */
    public static final int MODE_EARPIECE = 1;
    /**
     * 普通
     */
    public static final int MODE_NORMAL = 2;

    private static PlayerManager playerManager;

    private AudioManager audioManager;
    private int currentMode = MODE_NORMAL;

    private PlayerManager() {
    }

    public static synchronized PlayerManager getManager() {
        if (playerManager == null) {
            playerManager = new PlayerManager();
        }
        return playerManager;
    }

    public void init(Context context) {
        // Taking the service from the application context keeps the singleton from holding on to
        // the caller's context.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public void changeToNormalMode() {
        // The mode is recorded before the null check, so getCurrentMode reflects the last request
        // even when nothing could be applied.
        currentMode = MODE_NORMAL;
        if (audioManager == null) {
            return;
        }
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
    }

    public void changeToSpeakerMode() {
        currentMode = MODE_SPEAKER;
        if (audioManager == null) {
            return;
        }
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
    }

    public void changeToEarpieceMode() {
        currentMode = MODE_EARPIECE;
        if (audioManager == null) {
            return;
        }
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);
    }
}
