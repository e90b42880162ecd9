/* Stand-in for the voice recorder of com.media.audio (an audio library no registry here serves), on
   android.media.MediaRecorder (AMR files in the save path). Call it on the main thread: startRecord shows the popup
   and records, reporting the volume (0-40) and, in the last 10 s, the seconds left; setCancelMode/setNormalMode switch
   what releasing does; stopRecord (or reaching the maximum duration) finishes: cancelled or under 1 s deletes the
   file, otherwise onRecordFinish(file Uri, seconds). */
package com.media.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

public class AudioRecorder {
    private static AudioRecorder instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AudioRecordListener listener = new AudioRecordListener() {};
    private int maxDuration = 60;
    private String savePath;
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private boolean cancelMode;

    private final Runnable dismiss = () -> listener.dismissRecordPopup();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = maxDuration * 1000L - (SystemClock.elapsedRealtime() - startTime);
            if (left <= 0) {
                stopRecord();
                return;
            }
            if (!cancelMode) {
                if (left <= 10000) {
                    listener.showCountdown((int) ((left + 999) / 1000));
                } else {
                    listener.onVolumeChanged(recorder.getMaxAmplitude() * 40 / 32768);
                }
            }
            handler.postDelayed(this, 150);
        }
    };

    private AudioRecorder(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AudioRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new AudioRecorder(context);
        }
        return instance;
    }

    public void setMaxDuration(int seconds) {
        maxDuration = seconds;
    }

    public void setSavePath(String dir) {
        savePath = dir;
    }

    public void setListener(AudioRecordListener listener) {
        this.listener = listener;
    }

    public void startRecord() {
        if (recorder != null) {
            return;
        }
        // A popup still showing "too short" is closed before the new one opens.
        handler.removeCallbacks(dismiss);
        listener.dismissRecordPopup();
        listener.showRecordPopup();
        file = new File(savePath != null ? savePath : context.getCacheDir().getAbsolutePath(), System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            releaseRecord();
            listener.dismissRecordPopup();
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        cancelMode = false;
        listener.onRecordStart();
        listener.showRecording();
        handler.postDelayed(tick, 150);
    }

    public void setCancelMode() {
        if (recorder != null && !cancelMode) {
            cancelMode = true;
            listener.showCancel();
        }
    }

    public void setNormalMode() {
        if (recorder != null && cancelMode) {
            cancelMode = false;
            listener.showRecording();
        }
    }

    public void stopRecord() {
        if (recorder == null) {
            return;
        }
        handler.removeCallbacks(tick);
        long duration = SystemClock.elapsedRealtime() - startTime;
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            recorded = false;   // stop() fails when nothing was recorded
        }
        recorder.release();
        recorder = null;
        if (cancelMode || !recorded) {
            file.delete();
            listener.dismissRecordPopup();
        } else if (duration < 1000) {
            file.delete();
            listener.showTooShort();
            handler.postDelayed(dismiss, 500);
        } else {
            listener.dismissRecordPopup();
            listener.onRecordFinish(Uri.fromFile(file), (int) (duration / 1000));
        }
    }

    /** Frees a recorder that was not stopped and drops its file; the settings and listener stay. */
    public void releaseRecord() {
        handler.removeCallbacks(tick);
        if (recorder != null) {
            recorder.release();
            recorder = null;
            file.delete();
        }
    }
}
