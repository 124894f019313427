/*
 * Plays one looping background track through a single MediaPlayer and keeps it in step with
 * DeviceStateMonitor. The constructor subscribes to the monitor. It pauses for a call, silent mode
 * or the app leaving the foreground, and tries to resume when each of these ends. play switches
 * tracks by releasing the current player and creating a new one. Playback starts only when the
 * user's sound and music switches are on and the monitor allows audio.
 */
package br.com.zenlato.smartTruco.util.multimedia;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.persistence.preferences.Preferences;

public class MusicManager {

    /**
     * Left and right gain given to each player, relative to the music stream's volume.
     */
    private static final float MAX_BGM_VOLUME = 0.7f;
    private MediaPlayer mMediaPlayer;

    private Context mContext;

    private static MusicManager sInstance;

    /**
     * Resource id of the current player's track. resume plays it again.
     */
    private int mMusicResourceId;

    public static MusicManager getInstance() {
        if (sInstance == null) {
            sInstance = new MusicManager();
        }
        return sInstance;
    }

    private MusicManager() {
        mContext = MainApplication.getInstance().getApplicationContext();

        DeviceStateMonitor.getInstance().addListener(new DeviceStateMonitorListener() {

            @Override
            public void onCallStateChanged(boolean isInCall) {
                if (isInCall) {
                    pause();
                } else {
                    resume();
                }
            }

            @Override
            public void onSilentModeChanged(boolean isSilentMode) {
                if (isSilentMode) {
                    pause();
                } else {
                    resume();
                }
            }

            @Override
            public void onApplicationOpenChanged(boolean isApplicationOpened) {
                if (isApplicationOpened) {
                    resume();
                } else {
                    pause();
                }
            }
        });
    }

    /**
     * If the same track is already loaded, the existing player is reused, so a paused track
     * continues where it stopped instead of restarting.
     */
    public void play(int background) {
        if (mMediaPlayer == null) {
            instantiateMediaPlayer(background);
        } else if (mMusicResourceId != background) {
            stop();
            instantiateMediaPlayer(background);
        }

        // The isPlaying check keeps a running track from being started again when several resume
        // events arrive in a row.
        if (userPreferenceMusicEnable() && mMediaPlayer != null &&
            !mMediaPlayer.isPlaying() && DeviceStateMonitor.getInstance().canPlayAudio()) {
            mMediaPlayer.start();
        }
    }

    public void resume() {
        // Goes through play, so every gate is checked again. For example, if a call ends while the
        // screen is locked, the music stays paused.
        play(mMusicResourceId);
    }

    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void stop() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            // The player is released even when it was only paused, so the next play has to create
            // a new one.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private boolean userPreferenceMusicEnable() {
        // The sound switch (the same preference file and key as SoundManager, on by default) and
        // the game's music switch.
        SharedPreferences prefs = mContext.getSharedPreferences("smartTruco.preferences", Context.MODE_PRIVATE);
        return prefs.getBoolean("br.com.zenlato.smartTruco.options.sound", true) && Preferences.isMusicOn();
    }

    private void instantiateMediaPlayer(int music) {
        mMusicResourceId = music;
        // MediaPlayer.create returns a prepared player, which is why play can call start without
        // calling prepare.
        mMediaPlayer = MediaPlayer.create(mContext, mMusicResourceId);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setLooping(true);
        mMediaPlayer.setVolume(MAX_BGM_VOLUME, MAX_BGM_VOLUME);
    }

    @Override
    protected void finalize() throws Throwable {
        stop();
        super.finalize();
    }
}
