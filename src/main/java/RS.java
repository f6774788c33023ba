/*
 * Wraps MIDP RecordStore calls in static helpers that swallow every exception. open creates the
 * store when it is missing and gives null on failure, reads give 0 or an empty string, and writes,
 * closes and deletes fail silently. Strings become record bytes through the platform default
 * charset, so text reads back unchanged only under the same encoding.
 */
import javax.microedition.rms.RecordStore;

public class RS {

    public static RecordStore open(String name) {
        try {
            return RecordStore.openRecordStore(name, true);
            } catch(Exception e) {}
        return null;
        }
    public static int getNextRecordID(RecordStore rs) {
        try {
            return rs.getNextRecordID();
            } catch(Exception e) {}
        return 0;
        }
    public static int addRecord(RecordStore rs, String data) {
        // The conversion runs before the try, so null data throws NullPointerException to the
        // caller rather than returning 0.
        byte[] b = data.getBytes();
        try {
            return rs.addRecord(b, 0, b.length);
            } catch(Exception e) {}
        return 0;
        }
    public static String getRecord(RecordStore rs, int id) {
        try {
            // A missing id or a closed store lands in the catch and yields an empty string, which
            // the caller cannot tell apart from an empty record.
            return new String(rs.getRecord(id));
            } catch(Exception e) {}
        return "";
        }
    public static void setRecord(RecordStore rs, String data, int id) {
        byte[] b = data.getBytes();
        try {
            rs.setRecord(id, b, 0, b.length);
            } catch(Exception e) {}
        }
    public static void close(RecordStore rs) {
        try {
            rs.closeRecordStore();
            } catch(Exception e) {}
        }
    public static void delete(String name) {
        try {
            RecordStore.deleteRecordStore(name);
            } catch(Exception e) {}
        }
    }
