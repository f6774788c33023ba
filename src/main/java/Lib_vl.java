/*
 * Starts the vibrator for the longest duration MIDP accepts; a zero duration stops it.
 */
import javax.microedition.lcdui.Display;

public class Lib_vl {

    public static void start_vibrator() {
        Display.getDisplay(FW.fw).vibrate(Integer.MAX_VALUE);
        }
    public static void stop_vibrator() {
        Display.getDisplay(FW.fw).vibrate(0);
        }
    }
