/*
 * Persists a player name, a slot value, a progress value and up to five name and score pairs in
 * record 1 of the "LostAstra" record store. The shared instance loads once on creation. save and
 * updateEntry write the in-memory fields in the layout load reads: a UTF name, two ints, then one
 * UTF name and one decimal score string for each non-null entry. Both open the store without
 * creating it and overwrite record 1, so they need the store and record that load sets up first.
 * Every method closes its stream and store in finally blocks, even when an exception is thrown.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveData {
    public int progress;
    private String playerName = "Player";
    public int slot = 1;
    /**
     * Defaults stay until load overwrites them; load, save and updateEntry all treat the table as
     * five entries.
     */
    public String[] playerNames = new String[]{"Player1", "Player2", "Player3", "Player4", "Player5"};
    public int[] playerScores = new int[]{0, 1, 2, 0, 1};

    private static SaveData instance = null;


    /**
     * If load throws, instance stays null, so the next call tries again.
     */
    public static synchronized SaveData getInstance(MIDlet midlet) throws IOException, RecordStoreException {
        if (instance == null) {
            instance = new SaveData(midlet);
        }
        return instance;
    }


    private SaveData(MIDlet midlet) throws IOException, RecordStoreException {
        load();
    }

    private synchronized void load() throws IOException, RecordStoreException {
        RecordStore store = null;// record store
        byte[] record = null; //byte
        ByteArrayInputStream byteStream = null;//byte stream
        DataInputStream dataStream = null;// Datastream

        try {
            store = RecordStore.openRecordStore("LostAstra", true);
            // A new store gets one empty record, the first record id in the store, so later
            // setRecord(1, ...) calls have a target; the fields keep their defaults.
            if (store.getNumRecords() == 0) {
                store.addRecord(null, 0, 0);
            } else if ((record = store.getRecord(1)) != null) {
                byteStream = new ByteArrayInputStream(record); // creates an input Stream
                dataStream = new DataInputStream(byteStream); //other stream take the input stream
                this.playerName = dataStream.readUTF();//read writeUTF
                // The int is cut to a byte before storing, so 300 becomes 44.
                this.slot = (byte) dataStream.readInt();
                // The stored progress value doubles as the count of name and score pairs that
                // follow; save() writes at most the five array entries, so no more are read.
                int count = dataStream.readInt();
                this.progress = count;
                // A count of 0 or less reads no pairs, and entries past the count keep their
                // current values.
                for (int index = 0; count-- > 0 && index < this.playerNames.length; ++index) {
                    String name = dataStream.readUTF();
                    this.playerNames[index] = name;
                    String score = dataStream.readUTF();
                    // Score text that is not a valid integer throws NumberFormatException, which
                    // leaves the method after the finally block closes everything.
                    this.playerScores[index] = Integer.parseInt(score);
                }
            }
        } finally {
            // Cleanup failures are swallowed so that they do not hide an exception from the try
            // block.
            if (dataStream != null) {
                try {
                    dataStream.close();
                } catch (Exception ignored) {
                }
            }

            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ignored) {
                }
            }

        }
    }


    /**
     * Opens the store without creating it, so it relies on load having run through getInstance.
     */
    public synchronized final void save() throws IOException, RecordStoreException {


        RecordStore store = null;// record store


        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);

        try {
            String name;
            String score;

            dataStream.writeUTF(this.playerName);//write stored player name

            dataStream.writeInt(this.slot);
            dataStream.writeInt(this.progress);//save progress

            // Entries with a null name are skipped entirely, so the pairs written can be fewer
            // than five.
            for (int index = 0; index < 5; ++index) {
                if (this.playerNames[index] != null) {
                    name = this.playerNames[index];
                    score = Integer.toString(this.playerScores[index]);
                    dataStream.writeUTF(name);
                    dataStream.writeUTF(score);
                }
            }

            byte[] bytes = byteStream.toByteArray();
            store = RecordStore.openRecordStore("LostAstra", false);
            // Replaces the whole record, so the earlier contents are lost.
            store.setRecord(1, bytes, 0, bytes.length);
        } finally {
            if (dataStream != null) {
                try {
                    dataStream.close();
                } catch (Exception ignored) {
                }
            }

            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ignored) {
                }
            }

        }
    }

    /**
     * The score argument is written in the slot position, and this.slot itself does not change;
     * updateEntry(120, "X", 2) sets table entry 2 and stores 120, which load later reads back into
     * slot.
     */
    public synchronized final void updateEntry(int score, String name, int slot) throws IOException, RecordStoreException {
        RecordStore store = null;
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);

        try {
            String entryName;
            String entryScore;

            dataStream.writeUTF(this.playerName);
            dataStream.writeInt(score);
            dataStream.writeInt(this.progress);

            // The slot argument indexes the table, so values outside 0 to 4 throw before the store
            // is opened; the table is changed before the write, so the change remains in memory if
            // the write fails.
            this.playerNames[slot] = name;
            this.playerScores[slot] = score;

            for (int index = 0; index < 5; ++index) {
                if (this.playerNames[index] != null) {
                    entryName = this.playerNames[index];
                    entryScore = Integer.toString(this.playerScores[index]);
                    dataStream.writeUTF(entryName);
                    dataStream.writeUTF(entryScore);
                }
            }

            byte[] bytes = byteStream.toByteArray();
            System.out.println(" ");
            System.out.println(" ");

            store = RecordStore.openRecordStore("LostAstra", false);
            store.setRecord(1, bytes, 0, bytes.length);
        } finally {
            if (dataStream != null) {
                try {
                    dataStream.close();
                } catch (Exception ignored) {
                }
            }

            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ignored) {
                }
            }

        }
    }


}
