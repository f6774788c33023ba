/*
 * RecordStore helpers that swallow every exception, so failures give null, 0 or an empty string,
 * and writes, closes and deletes fail silently. Strings go to and from bytes in the platform's
 * default encoding.
 */
import javax.microedition.rms.RecordStore;

public class RS {

    public static RecordStore j(String name) {
        try {
            // The store is created when it does not exist yet.
            return RecordStore.openRecordStore(name, true);
            } catch(Exception e) {}
        return null;
        }
    public static int Lja(RecordStore rs) {
        try {
            return rs.getNextRecordID();
            } catch(Exception e) {}
        return 0;
        }
    public static int L(RecordStore rs, String data) {
        byte[] b = data.getBytes();
        try {
            // Returns the ID the store gave the new record, or 0 on failure.
            return rs.addRecord(b, 0, b.length);
            } catch(Exception e) {}
        return 0;
        }
    public static String j(RecordStore rs, int id) {
        try {
            return new String(rs.getRecord(id));
            } catch(Exception e) {}
        return "";
        }
    public static void L(RecordStore rs, String data, int id) {
        byte[] b = data.getBytes();
        try {
            rs.setRecord(id, b, 0, b.length);
            } catch(Exception e) {}
        }
    public static void L(RecordStore rs) {
        try {
            rs.closeRecordStore();
            } catch(Exception e) {}
        }
    public static void L(String name) {
        try {
            RecordStore.deleteRecordStore(name);
            } catch(Exception e) {}
        }
    }
