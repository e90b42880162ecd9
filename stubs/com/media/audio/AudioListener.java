/* Stand-in for the playback callbacks of com.media.audio (an audio library no registry here serves). Callers use
   two spellings of the same events, so both are here as empty overridable methods and AudioPlayer calls both:
   start = onPlayStart + onStart, stop or failure = onPlayStop + onStop, end of file = onPlayComplete + onFinish. */
package com.media.audio;

import android.net.Uri;

public abstract class AudioListener {
    public void onPlayStart(Uri uri) {}
    public void onPlayStop(Uri uri) {}
    public void onPlayComplete(Uri uri) {}
    public void onStart(Uri uri) {}
    public void onStop(Uri uri) {}
    public void onFinish(Uri uri) {}
}
