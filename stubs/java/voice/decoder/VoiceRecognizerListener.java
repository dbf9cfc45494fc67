/* Stand-in for the sound-wave data link SDK (voice.*, not served): recognizer events. */
package voice.decoder;

public interface VoiceRecognizerListener {
    void onRecognizeStart(float time);

    void onRecognizeEnd(float time, int result, String data);
}
