/* Stand-in for the voice player of com.audio.player (an audio library no registry here serves), on
   android.media.MediaPlayer: play(context, uri, listener) may be called from any thread; the sound is prepared
   asynchronously; one sound at a time; stop() ends it. Callbacks as AudioListener describes. */
package com.audio.player;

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
            mediaPlayer.setOnCompletionListener(mp -> finish(mp, 1));
            mediaPlayer.setOnErrorListener((mp, what, extra) -> finish(mp, 2));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            finish(mediaPlayer, 2);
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
            finish(player, 0);
        }
    }

    /** how: 0 stopped, 1 completed, 2 failed. */
    private synchronized boolean finish(MediaPlayer mediaPlayer, int how) {
        if (mediaPlayer != player) {
            return true;
        }
        mediaPlayer.release();
        player = null;
        if (how == 1) {
            listener.onPlayComplete(uri);
            listener.onComplete(uri);
        } else {
            if (how == 2) {
                listener.onError(uri);
            }
            listener.onPlayStop(uri);
        }
        return true;
    }
}
