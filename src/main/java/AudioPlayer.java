/*
 * Wraps a MIDP Player built from a bundled resource. The constructor creates, realizes and
 * prefetches it, and sets it to loop forever or to play once. start, stop and seekTo then drive it
 * and ignore any exception.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class AudioPlayer {
    public Player player;
    public boolean enabled = true;
    public static final String WAV_MIME_TYPE = "audio/x-wav";
    public static final String MIDI_MIME_TYPE = "audio/midi";
    public static final int UNREALIZED_STATE = Player.UNREALIZED;

    public static int playRequests;

    public AudioPlayer(String resPath, String mimeType, boolean bLoop) {
        try {
            // If createPlayer throws, player stays null, and start and stop return early.
            player = Manager.createPlayer(this.getClass().getResourceAsStream(resPath),
                    mimeType);
            player.realize();
            player.prefetch();

            if (bLoop) {
                // A loop count of -1 makes the Player repeat indefinitely.
                player.setLoopCount(-1);
            } else {
                player.setLoopCount(1);
            }
        } catch (Exception ex) {
        }
    }

    public void start() {
        // The counter is reset on every call, even when sound is off.
        playRequests = 0;
        // sound is only played when the first sound option is switched on
        if (player == null || GameCanvas.soundOptions[0] == 0) {
            return;
        }
        if (enabled) {
            try {
                player.start();
            } catch (Exception ex) {
            }
        }
        return;
    }

    public void stop() {
        if (player == null) {
            return;
        }
        if (enabled) {
        }
        try {
            player.stop();
        } catch (Exception ex) {
        }
        // Rewinding here makes the next start play from the beginning.
        seekTo(0);
    }

    public void seekTo(long lMillis) {
        try {
            if (player.getState() != UNREALIZED_STATE &&
                    player.getState() != Player.CLOSED) {
                player.setMediaTime(lMillis);
            }
        } catch (Exception ex) {
        }
    }
}
