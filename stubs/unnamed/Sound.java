package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the phone's sound: records the ids played, nothing is heard.
 */
public final class Sound {
    public static final List<Integer> played = new ArrayList<Integer>();

    public static void play(int id) {
        played.add(id);
    }

    /** The tune playing, -1 while none plays. */
    public static int music = -1;

    public static void playMusic(int id) {
        music = id;
    }

    public static void stopMusic() {
        music = -1;
    }

    /** Effects end as soon as they are recorded, so none is left sounding. */
    public static void stopEffects() {
    }
}
