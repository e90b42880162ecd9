/* Stand-in for the voice player of com.media.audio (an audio library no registry here serves), on
   android.media.MediaPlayer: play(context, uri, listener) may be called from any thread; the sound is prepared
   asynchronously; one sound at a time; stop() ends it. Callbacks as AudioListener describes. */
package com.media.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

public class AudioPlayer {
    private static final AudioPlayer instance = new AudioPlayer();

    private MediaPlayer player;
    private Uri uri;
    private AudioListener listener;

    public static AudioPlayer getInstance() {
        return instance;
    }

    public synchronized void play(Context context, Uri uri, AudioListener listener) {
        stop();
        MediaPlayer mediaPlayer = new MediaPlayer();
        this.player = mediaPlayer;
        this.uri = uri;
        this.listener = listener;
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setOnPreparedListener(this::start);
            mediaPlayer.setOnCompletionListener(mp -> finish(mp, true));
            mediaPlayer.setOnErrorListener((mp, what, extra) -> finish(mp, false));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            finish(mediaPlayer, false);
        }
    }

    private synchronized void start(MediaPlayer mediaPlayer) {
        if (mediaPlayer == player) {
            mediaPlayer.start();
            listener.onPlayStart(uri);
            listener.onStart(uri);
        }
    }

    public synchronized void stop() {
        if (player != null) {
            finish(player, false);
        }
    }

    private synchronized boolean finish(MediaPlayer mediaPlayer, boolean completed) {
        if (mediaPlayer != player) {
            return true;
        }
        mediaPlayer.release();
        player = null;
        if (completed) {
            listener.onPlayComplete(uri);
            listener.onFinish(uri);
        } else {
            listener.onPlayStop(uri);
            listener.onStop(uri);
        }
        return true;
    }
}
