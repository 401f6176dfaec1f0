/*
 * Plays game music with at most one MMAPI Player at a time. play closes the previous player,
 * creates a new one from the MIDI resource of the track id, applies the stored volume and starts
 * it. volume is shared state: setVolume clamps it and pushes it to the player's VolumeControl
 * whenever a player exists. Every entry point is synchronized on the class, and media failures are
 * swallowed, so a missing file or device just leaves player null.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Music through one MMAPI player: track id plays /snd/&lt;id&gt;.mid. Map tracks (BattleScene.bgmId)
 * are the maps' BGM ids. A device without sound plays on silently.
 */
public final class Navigator {
    static final int titleMusic = 0, menuSound = 1, battleMusic = 2;
    /** 0..100. */
    static int volume = 100;
    /** Non-zero once a track has been requested; currentTrack is that track. */
    static int musicState;
    static int currentTrack = -1;
    static Player player;

    /** Starts track id (loops -1 = forever); asking again for the current track does nothing. */
    static synchronized void play(int id, int loops) {
        // A repeated request for the playing track keeps it running instead of restarting it from
        // the beginning.
        if (musicState != 0 && id == currentTrack) {
            return;
        }
        if (player != null) {
            try {
                player.close();
            } catch (Exception e) {
            }
            player = null;
        }
        // The track is recorded before the player is created, so a failed load still counts as
        // current, and the same id is not tried again.
        currentTrack = id;
        musicState = 1;
        try {
            player = Manager.createPlayer(Navigator.class.getResourceAsStream("/snd/" + id + ".mid"), "audio/midi");
            player.realize();
            player.setLoopCount(loops);
            applyVolume();
            player.start();
        } catch (Exception e) {
            player = null;
        }
    }

    static synchronized void setVolume(int v) {
        volume = v < 0 ? 0 : v > 100 ? 100 : v;
        try {
            applyVolume();
        } catch (Exception e) {
        }
    }

    /** Back from the pause page: the saved volume again, and the music goes on. */
    static synchronized void resumeSound(int savedVolume) {
        setVolume(savedVolume);
        try {
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
        }
    }

    private static void applyVolume() {
        VolumeControl control = player == null ? null : (VolumeControl) player.getControl("VolumeControl");
        if (control != null) {
            control.setLevel(volume);
        }
    }
}
