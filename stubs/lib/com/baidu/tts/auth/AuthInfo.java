// Stand-in for the Baidu TTS SDK (com.baidu.tts.auth.AuthInfo), written for this project with only the members the
// app calls.
package com.baidu.tts.auth;

/**
 * Outcome of SpeechSynthesizer.auth.
 */
public class AuthInfo {

    private final boolean success;

    public AuthInfo(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
