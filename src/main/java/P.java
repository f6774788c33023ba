/*
 * Wraps one shared MIDP Player in static calls that return -1 on success and 0 on any exception.
 * createPlayer loads a class-path resource into p, and setLoopCount and start then act on that
 * same player, so they must follow a successful createPlayer.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class P {

    public static Player p;
    public static int createPlayer(String resource, String type) {
        try {
            InputStream in = P.class.getResourceAsStream(resource);
            if (in == null) {
                // A missing resource returns 0 and leaves any earlier player in p untouched.
                return 0;
                }
            p = Manager.createPlayer(in, type);
            return -1;
            } catch(Exception e) {}
        return 0;
        }
    public static int setLoopCount(int count) {
        try {
            p.setLoopCount(count);
            return -1;
            } catch(Exception e) {}
        return 0;
        }
    public static int start() {
        try {
            p.start();
            return -1;
            } catch(Exception e) {}
        return 0;
        }
    }
