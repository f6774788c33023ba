/**
 * Parses a decimal integer, giving 0 for null or any unparsable text.
 */
public class S {

    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
            } catch(Exception e) {}
        return 0;
        }
    }
