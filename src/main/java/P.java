import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class P {

    public static Player p;
    public static boolean createPlayer(String resource, String type) {
        try {
            InputStream in = P.class.getResourceAsStream(resource);
            if (in == null) {
                return false;
                }
            p = Manager.createPlayer(in, type);
            return true;
            } catch(Exception e) {}
        return false;
        }
    public static boolean setLoopCount(int count) {
        try {
            p.setLoopCount(count);
            return true;
            } catch(Exception e) {}
        return false;
        }
    public static boolean start() {
        try {
            p.start();
            return true;
            } catch(Exception e) {}
        return false;
        }
    }
