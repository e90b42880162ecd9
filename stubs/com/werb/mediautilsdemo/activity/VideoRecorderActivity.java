/* Stand-in for MediaUtils' video recorder screen com.werb.mediautilsdemo.activity.VideoRecorderActivity (not served
   here; there is no camera to record with). It answers at once: RESULT_CANCELED, as a user who recorded nothing.
   TEST HOOK: a test may set testVideoPath to a video file's absolute path; the next start then answers RESULT_OK with
   that path in the "path" extra (as the caller reads it) and the hook resets to null. */
package com.werb.mediautilsdemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class VideoRecorderActivity extends Activity {
    /** Tests only: the path the next start returns as the recorded video; reset by that start. */
    public static String testVideoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (testVideoPath != null) {
            setResult(RESULT_OK, new Intent().putExtra("path", testVideoPath));
            testVideoPath = null;
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
