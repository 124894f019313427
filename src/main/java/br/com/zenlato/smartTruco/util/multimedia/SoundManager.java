/*
 * Plays short game sound effects from a SoundPool that allows up to four streams at once, loading
 * them from raw resources when the single lazily created instance is built. Each public method
 * names one effect and passes it to playResource. playResource checks the sound preference and
 * DeviceStateMonitor, scales the volume to the current music-stream level and plays the sound
 * once. The delayed variants schedule the same call on a Timer thread. release tears the pool down
 * and clears the instance, so a later getInstance builds and loads a new pool.
 */
package br.com.zenlato.smartTruco.util.multimedia;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.core.singleplayer.atomic.SharedTypes;

import java.util.Timer;
import java.util.TimerTask;

/**
 * SoundManager holds the soundpool and is responsible to play sound effects.
 */
public class SoundManager {

    private static final float MAX_SOUND_VOLUME = 1f;
    private static SoundManager sInstance;
    private SoundPool mSoundPool;
    /**
     * Maps a raw resource id to the sound id that SoundPool.load returned. playResource looks
     * sounds up by resource id.
     */
    private SparseIntArray mSoundDictionary;
    /**
     * Stream id from the most recent play, and the only stream stopSound can stop. It is 0 if that
     * play failed.
     */
    private int mLastPlayedSound;
    private AudioManager mAudioManager;
    /**
     * Recomputed from the music stream level before every play.
     */
    private float mSoundVolume;
    private Context mContext;
    private static final int MAX_CHANNELS = 4;

    public static SoundManager getInstance() {
        if (sInstance == null) {
            sInstance = new SoundManager();
        }
        return sInstance;
    }

    private SoundManager() {
        mContext = MainApplication.getInstance().getApplicationContext();
        mSoundDictionary = new SparseIntArray();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Effects use STREAM_MUSIC, so the music volume level controls them.
        mSoundPool = new SoundPool(MAX_CHANNELS, AudioManager.STREAM_MUSIC, 0);

        loadAudios();
    }

    /**
     * SoundPool.load decodes in the background, so an effect played right after construction may
     * not be ready yet. Putting the same resource twice overwrites its entry with the later sound
     * id.
     */
    private void loadAudios() {
        if (mSoundPool != null) {
            mSoundDictionary.put(R.raw.button_ok, mSoundPool.load(mContext, R.raw.button_ok, 1));
            mSoundDictionary.put(R.raw.option_selection, mSoundPool.load(mContext, R.raw.option_selection, 1));
            mSoundDictionary.put(R.raw.send_card, mSoundPool.load(mContext, R.raw.send_card, 1));
            mSoundDictionary.put(R.raw.you_lost, mSoundPool.load(mContext, R.raw.you_lost, 1));
            mSoundDictionary.put(R.raw.you_win, mSoundPool.load(mContext, R.raw.you_win, 1));

            mSoundDictionary.put(R.raw.truco, mSoundPool.load(mContext, R.raw.truco, 1));
            mSoundDictionary.put(R.raw.truco_6, mSoundPool.load(mContext, R.raw.truco_6, 1));
            mSoundDictionary.put(R.raw.truco_9, mSoundPool.load(mContext, R.raw.truco_9, 1));
            mSoundDictionary.put(R.raw.truco_12, mSoundPool.load(mContext, R.raw.truco_12, 1));
            mSoundDictionary.put(R.raw.your_turn, mSoundPool.load(mContext, R.raw.your_turn, 1));
            mSoundDictionary.put(R.raw.option_selection, mSoundPool.load(mContext, R.raw.option_selection, 1));
            mSoundDictionary.put(R.raw.giving_card, mSoundPool.load(mContext, R.raw.giving_card, 1));
            mSoundDictionary.put(R.raw.card_hit, mSoundPool.load(mContext, R.raw.card_hit, 1));

            mSoundDictionary.put(R.raw.truco_button, mSoundPool.load(mContext, R.raw.truco_button, 1));
            mSoundDictionary.put(R.raw.end_round, mSoundPool.load(mContext, R.raw.end_round, 1));
        }
    }

    public void stopSound() {
        if (mSoundPool != null) {
            mSoundPool.stop(mLastPlayedSound);
        }
    }

    /**
     * Afterwards, calls through an old reference to this object return early in playResource,
     * because the pool and dictionary are null.
     */
    public void release() {
        stopSound();
        mSoundPool.release();
        mSoundPool = null;

        mSoundDictionary.clear();
        mSoundDictionary = null;

        sInstance = null;
    }

    public void buttonOk() {
        playResource(R.raw.button_ok);
    }

    public void optionSelection() {
        playResource(R.raw.option_selection);
    }

    public void playCardHit() {
        playResource(R.raw.card_hit);
    }

    public void playEndRound() {
        playResource(R.raw.end_round);
    }

    public void playFlipCard() {
        playResource(R.raw.end_round);
    }

    public void playDragCard(long delay) {
        playSoundWithDelay(R.raw.end_round, delay);
    }

    public void playSlideFromSide(long delay) {
        playSoundWithDelay(R.raw.giving_card, delay);
    }

    public void playDistributeCards(long delay) {
        playSoundWithDelay(R.raw.giving_card, delay);
    }

    public void playGivingCards() {
        playResource(R.raw.giving_card);
    }

    public void playTruco() {
        // Plays the call that matches the current round value, taken before the raise.
        int value = SharedTypes.playingRoundValue.get();
        playTruco(value);
    }

    /**
     * Maps the stake being raised to its call: 1 plays truco, 3 plays six, 6 plays nine and 9
     * plays twelve. Any other value plays nothing.
     */
    public void playTruco(int value) {
        switch (value) {
        case 1:
            truco();
            break;
        case 3:
            six();
            break;
        case 6:
            nine();
            break;
        case 9:
            twelve();
            break;
        }
    }

    public void playButtonClick() {
        playResource(R.raw.truco_button);
    }

    public void playYouLose() {
        playResource(R.raw.you_lost);
    }

    public void playYouWin() {
        playResource(R.raw.you_win);
    }

    private void truco() {
        playResource(R.raw.truco);
    }

    private void six() {
        playResource(R.raw.truco_6);
    }

    private void nine() {
        playResource(R.raw.truco_9);
    }

    private void twelve() {
        playResource(R.raw.truco_12);
    }

    private void playSoundWithDelay(final int sound, long delay) {
        // Each call creates a new Timer, whose thread runs playResource after delay milliseconds,
        // off the main thread. this.cancel cancels only the task, not the Timer.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                playResource(sound);
                this.cancel();
            }
        }, delay);
    }

    private void playResource(final int sound) {
        SharedPreferences prefs = mContext.getSharedPreferences("smartTruco.preferences", Context.MODE_PRIVATE);
        if (prefs.getBoolean("br.com.zenlato.smartTruco.options.sound", true) && DeviceStateMonitor.getInstance()
                                                                                                .canPlayAudio()) {
            // The fields are copied to locals and checked because a delayed sound runs on a timer
            // thread, and release may set them to null in the meantime.
            SoundPool soundPool = mSoundPool;
            SparseIntArray soundDictionary = mSoundDictionary;
            if (soundPool == null || soundDictionary == null) {
                return;
            }
            updateSoundVolume();
            // Priority is 1, loop 0 plays the sound once and rate 1f is normal speed. A resource
            // that was never loaded maps to sound id 0.
            mLastPlayedSound =
                    soundPool.play(soundDictionary.get(sound), mSoundVolume, mSoundVolume, 1, 0, 1f);
        }
    }

    /**
     * Example: a stream level of 9 out of a maximum of 15 gives 0.6 for both channels. The cap at
     * 1 keeps the gain within SoundPool's range.
     */
    private void updateSoundVolume() {
        float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mSoundVolume = streamVolumeCurrent / streamVolumeMax;
        if (mSoundVolume > MAX_SOUND_VOLUME) {
            mSoundVolume = MAX_SOUND_VOLUME;
        }
    }
}
