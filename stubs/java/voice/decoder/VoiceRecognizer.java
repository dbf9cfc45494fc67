/*
 * Stand-in for the sound-wave data link SDK (voice.*, not served). A started recognizer that is not
 * paused hears what a VoicePlayer of this process plays on its frequency table.
 */
package voice.decoder;

import android.os.SystemClock;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the sample rate but never reads it. Unlike the SDK's recognizer, which listens to
 * microphone audio, this stub receives codes only through hear, and always reports result 0.
 */
public class VoiceRecognizer {
    private static final List<VoiceRecognizer> listening = new CopyOnWriteArrayList<VoiceRecognizer>();

    private final int sampleRate;
    private int[] freqs;
    private VoiceRecognizerListener listener;
    private long startedAt;
    private long pausedUntil;

    public VoiceRecognizer(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setFreqs(int[] freqs) {
        this.freqs = freqs;
    }

    public void setListener(VoiceRecognizerListener listener) {
        this.listener = listener;
    }

    public void start() {
        startedAt = SystemClock.uptimeMillis();
        pausedUntil = 0;
        if (!listening.contains(this)) {
            listening.add(this);
        }
    }

    public void pause(int ms) {
        pausedUntil = SystemClock.uptimeMillis() + ms;
    }

    public void stop() {
        listening.remove(this);
    }

    public static void hear(int[] freqs, String code) {
        for (VoiceRecognizer recognizer : listening) {
            if (Arrays.equals(recognizer.freqs, freqs) && SystemClock.uptimeMillis() >= recognizer.pausedUntil
                    && recognizer.listener != null) {
                float time = (SystemClock.uptimeMillis() - recognizer.startedAt) / 1000f;
                recognizer.listener.onRecognizeStart(time);
                recognizer.listener.onRecognizeEnd(time, 0, code);
            }
        }
    }
}
