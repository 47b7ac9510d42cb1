// Stand-in for the Baidu TTS SDK (com.baidu.tts.client.TtsMode), written for this project with only the members the
// app calls.
package com.baidu.tts.client;

public enum TtsMode {
    /** Online synthesis with the offline models as fallback. */
    MIX
}
