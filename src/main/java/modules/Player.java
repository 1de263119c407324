/*
 * Sound through the MIDP media API: the loaded clips play by number while playing is enabled.
 * Vibration goes through the Display.
 */
package modules;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one clip at a time from the byte arrays and content type given by load. play closes any
 * current player, builds a new one from the clip's bytes, sets its level from the volume step and
 * starts it. Turning playing off also stops the current clip. vibrate does nothing until
 * Base.start has set the MIDlet.
 */
public final class Player {
    private static byte[][] clips;
    private static String type;
    private static boolean enabled = true;
    private static javax.microedition.media.Player current;
    private static int volume = 100;

    public static void load(byte[][] data, String contentType) {
        clips = data;
        type = contentType;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
        if (!on)
            stop();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void play(short clip) {
        // Playing off, no clips loaded, or a number outside the table means no sound.
        if (!enabled || clips == null || clip < 0 || clip >= clips.length)
            return;
        // Only one player is kept, so a new clip cuts off the one still playing.
        stop();
        try {
            current = Manager.createPlayer(new ByteArrayInputStream(clips[clip]), type);
            current.realize();
            VolumeControl control = (VolumeControl) current.getControl("VolumeControl");
            if (control != null)
                control.setLevel(volume);
            current.start();
        } catch (Throwable e) {
            // a phone without sound plays nothing
            current = null;
        }
    }

    /** Volume step 0, 1 or 2, from quiet to full. */
    public static void setVolume(int step) {
        // Step 0 gives 40, 1 gives 70 and 2 gives 100; play applies the level only to clips it
        // starts afterwards.
        volume = 40 + step * 30;
    }

    public static void stop() {
        if (current != null) {
            try {
                current.close();
            } catch (Throwable e) {
                // already closed
            }
            // Cleared even when close fails, so the next play starts from nothing.
            current = null;
        }
    }

    public static void vibrate(int ms) {
        if (Base.midlet != null)
            Display.getDisplay(Base.midlet).vibrate(ms);
    }
}
