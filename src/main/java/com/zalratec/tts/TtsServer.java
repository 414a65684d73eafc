package com.zalratec.tts;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.zalratec.DeviceInfo;
import com.shuqi.cont1.R;
import com.utils.log.Logger;

/**
 * 朗读服务：用系统的 TextToSpeech 朗读一段段文字，并把朗读进度回调给阅读界面。
 * 每段文字带一个 jobId，回调时原样带回。
 */
public class TtsServer extends Service implements TextToSpeech.OnInitListener {

    private static final String TAG = TtsServer.class.getName();

    public interface TtsCallback {
        /**
         * The text of job jobId has been spoken to its end.
         */
        void onSpeakProgress(int jobId);

        /**
         * The engine is at character start/2 of the job's text (the value is twice the index).
         */
        void onSpeakRange(int jobId, int start);
    }

    public class TtsBinder extends Binder {
        public TtsServer getService() {
            return TtsServer.this;
        }
    }

    private final IBinder binder = new TtsBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextToSpeech tts;
    private boolean ready = false;
    private TtsCallback callback;

    private int jobId;
    private String text;
    // 当前这次朗读从 text 的哪个位置开始（暂停后从读到的位置继续）
    private int textOffset;
    // 最近读到的位置，相对 text
    private int spokenOffset;
    private boolean paused = false;
    private boolean pending = false;

    @Override
    public void onCreate() {
        super.onCreate();
        tts = new TextToSpeech(this, this);
        tts.setOnUtteranceProgressListener(new ProgressListener());
        createNotificationChannel();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        // The reader's foreground notification uses this channel (API 26+).
        if (DeviceInfo.getSdkInt() >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel(getPackageName() + ".app_service",
                        getString(R.string.tts_channel_name), NotificationManager.IMPORTANCE_LOW));
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        release();
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        ready = status == TextToSpeech.SUCCESS;
        Logger.d(TAG, "tts init:" + status);
        if (ready && pending && !paused) {
            pending = false;
            speakFrom(textOffset);
        }
    }

    public void setCallback(TtsCallback callback) {
        this.callback = callback;
    }

    /**
     * Speaks text as job jobId, replacing whatever is being spoken.
     *
     * @return false when the engine cannot take it
     */
    public boolean speak(int jobId, String text) {
        if (tts == null || text == null) {
            return false;
        }
        this.jobId = jobId;
        this.text = text;
        this.textOffset = 0;
        this.spokenOffset = 0;
        this.paused = false;
        if (!ready) {
            // 引擎初始化完成后再读
            pending = true;
            return true;
        }
        return speakFrom(0);
    }

    private boolean speakFrom(int offset) {
        textOffset = offset;
        Bundle params = new Bundle();
        return tts.speak(text.substring(offset), TextToSpeech.QUEUE_FLUSH, params,
                String.valueOf(jobId)) == TextToSpeech.SUCCESS;
    }

    public void pause() {
        if (tts != null && text != null && !paused) {
            paused = true;
            tts.stop();
        }
    }

    /**
     * Continues a paused job from the position reached.
     */
    public void resume() {
        if (paused && tts != null && text != null) {
            paused = false;
            if (ready) {
                speakFrom(Math.min(spokenOffset, text.length()));
            } else {
                pending = true;
            }
        }
    }

    public void stop() {
        text = null;
        pending = false;
        paused = false;
        if (tts != null) {
            tts.stop();
        }
    }

    public void release() {
        stop();
        callback = null;
    }

    /**
     * 0 = female voice, 1 = male voice.
     */
    public void setSpeakRole(int role) {
        if (tts != null) {
            tts.setPitch(role == 1 ? 0.7f : 1.2f);
        }
    }

    /**
     * Speed 0..100; 50 is the normal rate, 0 half of it and 100 twice it.
     */
    public void setSpeakSpeed(int speed) {
        if (tts != null) {
            tts.setSpeechRate(speed <= 50 ? 0.5f + speed / 100f : 1f + (speed - 50) / 50f);
        }
    }

    private boolean isCurrentJob(String utteranceId) {
        return utteranceId != null && utteranceId.equals(String.valueOf(jobId));
    }

    class ProgressListener extends UtteranceProgressListener {
        @Override
        public void onStart(String utteranceId) {
        }

        @Override
        public void onDone(final String utteranceId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrentJob(utteranceId) && !paused && callback != null) {
                        callback.onSpeakProgress(Integer.parseInt(utteranceId));
                    }
                }
            });
        }

        @Override
        public void onError(String utteranceId) {
            // 出错的段落当作读完，继续下一段
            onDone(utteranceId);
        }

        @Override
        public void onRangeStart(final String utteranceId, final int start, int end, int frame) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrentJob(utteranceId) && callback != null) {
                        spokenOffset = textOffset + start;
                        callback.onSpeakRange(Integer.parseInt(utteranceId), spokenOffset * 2);
                    }
                }
            });
        }
    }
}
