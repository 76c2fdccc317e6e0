/*
 * Lazily creates one app-wide TextToSpeech wrapper that holds the application context. The engine
 * starts asynchronously, so until onInit reports success, speak only remembers the latest text,
 * which onInit then speaks; each spoken text flushes whatever was playing.
 */
package util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * 语音播报：Android TextToSpeech 的单例封装。init 之后 speak 播报文字；引擎就绪前的文字在就绪时播报。
 */
public class TTSController implements TextToSpeech.OnInitListener {
    private static TTSController instance;

    private final Context context;
    private TextToSpeech tts;
    private boolean ready;
    private String pending;

    private TTSController(Context context) {
        // The application context lets the singleton outlive the screen that created it.
        this.context = context.getApplicationContext();
    }

    public static synchronized TTSController getInstance(Context context) {
        if (instance == null) {
            instance = new TTSController(context);
        }
        return instance;
    }

    public void init() {
        if (tts == null) {
            tts = new TextToSpeech(context, this);
        }
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            // A failed start leaves ready false, so later speak calls only overwrite the pending
            // text.
            return;
        }
        ready = true;
        tts.setLanguage(Locale.CHINA);
        if (pending != null) {
            speak(pending);
            pending = null;
        }
    }

    /**
     * 播报文字，打断正在播报的内容
     */
    public void speak(String text) {
        init();
        if (ready) {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "navi");
        } else {
            pending = text;
        }
    }

    public void stop() {
        pending = null;
        if (tts != null) {
            tts.stop();
        }
    }
}
