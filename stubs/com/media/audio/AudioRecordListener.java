/* Stand-in for the recorder callbacks of com.media.audio (an audio library no registry here serves): every
   callback AudioRecorder makes, on the main thread, as an empty overridable method. */
package com.media.audio;

import android.net.Uri;

public abstract class AudioRecordListener {
    public void showRecordPopup() {}
    public void showCountdown(int secondsLeft) {}
    public void showRecording() {}
    public void showTooShort() {}
    public void showCancel() {}
    public void dismissRecordPopup() {}
    public void onRecordStart() {}
    public void onRecordFinish(Uri uri, int seconds) {}
    public void onVolumeChanged(int volume) {}
}
