/*
 * Lazily created singleton that speaks text through the Baidu synthesizer and plays a repeating
 * reminder sound through MediaPlayer. Creation copies the model files to external storage, points
 * the synthesizer at them and initializes TTS only if authorization succeeds. speak rebuilds the
 * synthesizer after shutdown. promotionAutoRemind starts or stops a single-thread schedule that
 * replays the sound, and shutdown releases the synthesizer, player and scheduler.
 */
package velbeto.fandine.managers;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.sharedpreferences.ConfigureSharedPreference;
import velbeto.fandine.utils.L;
import velbeto.fandine.utils.Utils;

import android.media.MediaPlayer;
import android.os.Environment;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/*
 Class work with MediaPlayer and Baidu Speech Service
 for speaking strings and playing sounds
 */


public class SpeechService implements SpeechSynthesizerListener {


    private static final String TEXT_MODEL_NAME = "bd_etts_text.dat";
    private static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female.dat";
    private static final String SAMPLE_DIR_NAME = "Employee/TTS";
    /**
     * volatile so the double-checked getInstance never publishes a half-built object.
     */
    private static volatile SpeechService instance;
    private SpeechSynthesizer mSpeechSynthesizer;
    private String mSampleDirPath;
    private MediaPlayer mediaPlayer;
    private ScheduledExecutorService executors;

    public static SpeechService getInstance() {
        if (instance == null) {
            synchronized (SpeechService.class) {
                if (instance == null) {
                    // init runs before instance is assigned, so other threads see the instance
                    // only once it is configured.
                    SpeechService created = new SpeechService();
                    created.init();
                    instance = created;
                }
            }
        }
        return instance;
    }

    private void init() {
        //copy Baidu model to SDCard
        initialEnv();

        // Get a synthesizer instance
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(FanDineApplication.getAppContext());
        mSpeechSynthesizer.setSpeechSynthesizerListener(this);
        // text to speech API Key
        mSpeechSynthesizer.setAppId("YOUR_APP_ID");
        mSpeechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");

        // text model file and female speech model file
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE,
                mSampleDirPath + "/" + TEXT_MODEL_NAME);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE,
                mSampleDirPath + "/" + SPEECH_FEMALE_MODEL_NAME);

        // speaker
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");

        // volume
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");

        // initialize TTS only after the authorization is successful
        if (mSpeechSynthesizer.auth(TtsMode.MIX).isSuccess()) {
            mSpeechSynthesizer.initTts(TtsMode.MIX);
        } else {
            L.e("Baidu Speech init failure");
        }
    }


    private void initialEnv() {
        // Computed once under the external storage root; later calls still recreate the directory
        // and copy the files.
        if (mSampleDirPath == null) {
            String sdcardPath = Environment.getExternalStorageDirectory().toString();
            mSampleDirPath = sdcardPath + "/" + SAMPLE_DIR_NAME;
        }
        Utils.makeDir(mSampleDirPath);
        Utils.copyFromAssetsToSdcard(false, SPEECH_FEMALE_MODEL_NAME, mSampleDirPath + "/" + SPEECH_FEMALE_MODEL_NAME);
        Utils.copyFromAssetsToSdcard(false, TEXT_MODEL_NAME, mSampleDirPath + "/" + TEXT_MODEL_NAME);
    }

    public void speak(String text) {
        // Null after shutdown, so this re-runs init, including the file copy and authorization.
        if (mSpeechSynthesizer == null) {
            init();
        }
        mSpeechSynthesizer.speak(text);
    }

    public void shutdown() {
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.release();
            mSpeechSynthesizer = null;
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
        if (executors != null) {
            // A later promotionAutoRemind shuts this executor down again and builds a new one.
            executors.shutdownNow();
        }
    }

    public void promotionAutoRemind() {
        final ConfigureSharedPreference configuration = new ConfigureSharedPreference();
        // Runs only when both a non-zero interval and the remind flag are set; otherwise any
        // running reminder is stopped. With initial delay 0 and an interval of 15, the sound plays
        // at 0, 15, 30 minutes and so on.
        if (configuration.getPromotionRemindInterval() != 0 && configuration.isPromotionRemind()) {
            initScheduledExecutor();
            executors.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // The previous player is released before each new one is created, so only one
                    // is held at a time.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    mediaPlayer = MediaPlayer.create(FanDineApplication.getAppContext(), 0);
                    mediaPlayer.start();

                }
            }, 0, configuration.getPromotionRemindInterval(), TimeUnit.MINUTES);

        } else {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mediaPlayer = null;
            }
            if (executors != null) {
                executors.shutdownNow();
                executors = null;
            }
        }
    }

    private void initScheduledExecutor() {

        // Stops the old schedule first, so calling promotionAutoRemind twice never leaves two
        // timers running.
        if (executors != null) {
            executors.shutdownNow();
        }
        executors = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public void onError(String s, SpeechError speechError) {
        // The only listener callback with behavior: synthesis errors are logged and the rest are
        // empty.
        L.e("Baidu Speech" + speechError.toString());
    }

    @Override
    public void onSpeechFinish(String s) {
    }

    @Override
    public void onSpeechProgressChanged(String s, int i) {

    }

    @Override
    public void onSpeechStart(String s) {

    }

    @Override
    public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {

    }

    @Override
    public void onSynthesizeFinish(String s) {

    }

    @Override
    public void onSynthesizeStart(String s) {

    }
}
