/* Stand-in for the sound-wave data link SDK (voice.*, not served): player events. */
package voice.encoder;

public interface VoicePlayerListener {
    void onPlayStart(VoicePlayer player);

    void onPlayEnd(VoicePlayer player);
}
