/*
 * Lists a JSR-75 file-system directory as one string, each entry name followed by a newline; any
 * failure gives an empty string.
 */
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class Lib_jsr75s {

    public static String get_dirs(String root) {
        String dirs = "";
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open("file:///" + root, Connector.READ);
            Enumeration e = fc.list();
            while (e.hasMoreElements()) {
                dirs = dirs + e.nextElement() + (char) 10;
                }
            } catch(Exception e) {
            dirs = "";
            }
        // Runs even when the open failed, and any close error is swallowed, including the one
        // thrown when fc is still null.
        try {
            fc.close();
            } catch(Exception e) {}
        return dirs;
        }
    }
