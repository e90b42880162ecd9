/* Stand-in for the playback callbacks of com.audio.player (an audio library no registry here serves). Callers use
   two spellings, so both are here as empty overridable methods and AudioPlayer calls both: start = onPlayStart +
   onStart, end of file = onPlayComplete + onComplete, stop() = onPlayStop, failure = onError + onPlayStop. */
package com.audio.player;

import android.net.Uri;

public abstract class AudioListener {
    public void onPlayStart(Uri uri) {}
    public void onPlayStop(Uri uri) {}
    public void onPlayComplete(Uri uri) {}
    public void onStart(Uri uri) {}
    public void onComplete(Uri uri) {}
    public void onError(Uri uri) {}
}
