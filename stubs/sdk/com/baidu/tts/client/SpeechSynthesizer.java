// Stand-in for the Baidu TTS SDK's SpeechSynthesizer: there is no speech engine here, so speak()
// writes the text to the log (tag "SpeechSynthesizer") where a test or a reader can see it.
package com.baidu.tts.client;

import android.util.Log;

public class SpeechSynthesizer {

    private static final String TAG = "SpeechSynthesizer";
    private static SpeechSynthesizer instance;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    /** Logs the text that would be spoken; 0 means accepted. */
    public int speak(String text) {
        Log.i(TAG, String.valueOf(text));
        return 0;
    }
}
