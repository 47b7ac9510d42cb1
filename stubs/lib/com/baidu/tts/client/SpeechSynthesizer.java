// Stand-in for the Baidu TTS SDK (com.baidu.tts.client.SpeechSynthesizer), written for this project with only the
// members the app calls. The speech engine is an outside service: this is a plain stand-in that produces no sound,
// keeps the texts it was asked to speak and reports each one to the listener as spoken.
package com.baidu.tts.client;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.tts.auth.AuthInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpeechSynthesizer {

    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_VOLUME = "vol";

    private static final int ERROR_NOT_INITIALIZED = -1;
    private static final String UTTERANCE_ID = "0";

    private static SpeechSynthesizer instance;

    private final Map<String, String> params = new HashMap<String, String>();
    private final List<String> spokenTexts = new CopyOnWriteArrayList<String>();
    private Context context;
    private SpeechSynthesizerListener listener;
    private String appId;
    private String apiKey;
    private String secretKey;
    private boolean initialized;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        return 0;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    /**
     * Succeeds when an app id, API key and secret key have been given; there is no server here to
     * check them against.
     */
    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo(!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(apiKey)
                && !TextUtils.isEmpty(secretKey));
    }

    public int initTts(TtsMode mode) {
        initialized = auth(mode).isSuccess();
        return initialized ? 0 : ERROR_NOT_INITIALIZED;
    }

    /**
     * Keeps text and reports it synthesized and spoken; before initTts succeeded the listener gets
     * an error instead.
     */
    public int speak(String text) {
        if (!initialized) {
            listener.onError(UTTERANCE_ID, new SpeechError(ERROR_NOT_INITIALIZED, "tts engine not initialized"));
            return ERROR_NOT_INITIALIZED;
        }
        spokenTexts.add(text);
        listener.onSynthesizeStart(UTTERANCE_ID);
        listener.onSynthesizeFinish(UTTERANCE_ID);
        listener.onSpeechStart(UTTERANCE_ID);
        listener.onSpeechProgressChanged(UTTERANCE_ID, text.length());
        listener.onSpeechFinish(UTTERANCE_ID);
        return 0;
    }

    public int release() {
        initialized = false;
        return 0;
    }

    /**
     * The texts spoken so far, oldest first (for checking what the app had read out).
     */
    public List<String> getSpokenTexts() {
        return spokenTexts;
    }
}
