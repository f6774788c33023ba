/*
 * Adds TextFields to FW.F and reads their text back by the index that append returned. An index at
 * or past the form's size gives an empty string instead of an error.
 */
import javax.microedition.lcdui.TextField;

public class FS {

    public static int addTextField(String label, String text, int maxSize, int constraints) {
        return FW.F.append(new TextField(label, text, maxSize, constraints));
        }
    public static String getString(int index) {
        if (index >= FW.F.size()) {
            return "";
            }
        // The item at index must be a TextField, or the cast throws ClassCastException.
        return ((TextField) FW.F.get(index)).getString();
        }
    }
