package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the phone's sound: records the ids played, nothing is heard.
 */
public final class Sound {
    public static final List<Integer> played = new ArrayList<Integer>();

    public static void play(int id) {
        played.add(Integer.valueOf(id));
    }
}
