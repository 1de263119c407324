/*
 * Records kept across starts, one RecordStore each. The game's sync routine passes every field
 * through syncInt, syncShort, syncBoolean and syncString in a fixed order: while a record is read
 * they return the stored values, while it is written they store and return the given ones.
 */
package modules;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class Settings {
    private static int count;
    private static DataInputStream in;
    private static DataOutputStream out;

    public static void open(int records) {
        count = records;
    }

    private static String name(int record) {
        return "record" + record;
    }

    public static boolean exists(short record) {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name(record)))
                return true;
        }
        return false;
    }

    public static void clear(int record) {
        try {
            RecordStore.deleteRecordStore(name(record));
        } catch (Exception e) {
            // nothing was stored
        }
    }

    /** Reads the record into the game's fields, or gives it its defaults and stores it when new. */
    public static void register(short record) {
        if (record >= count)
            return;
        if (!exists(record)) {
            write(record, true);
            return;
        }
        try {
            RecordStore store = RecordStore.openRecordStore(name(record), false);
            in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            store.closeRecordStore();
            Base.instance.sync(record, false);
        } catch (Exception e) {
            write(record, true);
        } finally {
            in = null;
        }
    }

    public static void save(short record) {
        write(record, false);
    }

    private static void write(short record, boolean create) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        try {
            Base.instance.sync(record, create);
            out = null;
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(name(record), true);
            if (store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            // the phone keeps no records; the game goes on with what it has
        } finally {
            out = null;
        }
    }

    public static int syncInt(int value) {
        try {
            if (in != null)
                return in.readInt();
            if (out != null)
                out.writeInt(value);
        } catch (Exception e) {
            // a shorter record keeps the field as it is
        }
        return value;
    }

    public static short syncShort(short value) {
        return (short) syncInt(value);
    }

    public static boolean syncBoolean(boolean value) {
        return syncInt(value ? 1 : 0) != 0;
    }

    public static String syncString(String value) {
        try {
            if (in != null)
                return in.readUTF();
            if (out != null)
                out.writeUTF(value == null ? "" : value);
        } catch (Exception e) {
            // a shorter record keeps the field as it is
        }
        return value;
    }
}
