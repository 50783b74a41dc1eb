/*
 * Checks that the settings record written by save() and read back through a fresh SaveData keeps
 * only as many name and score pairs as progress counts. It works on the one running MIDlet's
 * settings, so it changes them, saves, reads, and at the end writes the starting values back.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * The settings record in the MIDlet's record store.
 */
public class SaveDataTest {

    @Test
    public void theRecordComesBackWithAsManyPairsAsTheProgressCounts() throws Exception {
        Running.game();
        SaveData settings = Running.midlet.settings;
        // Cloned before the writes below so that the scores can be restored afterwards.
        int[] scores = settings.playerScores.clone();
        int progress = settings.progress;
        settings.playerNames[1] = "Second";
        settings.playerScores[0] = 7;
        settings.playerScores[1] = 9;
        settings.progress = 1;
        settings.save();
        // The constructor taking the MIDlet reads the stored record; reflection reaches it even
        // though it is not public.
        Constructor<SaveData> load = SaveData.class.getDeclaredConstructor(MIDlet.class);
        load.setAccessible(true);
        SaveData read = load.newInstance(Running.midlet);
        // With progress 1 only pair 0 comes back as written; pair 1 comes back as score 1 and name
        // Player2.
        assertEquals(7, read.playerScores[0]);
        assertEquals(1, read.playerScores[1]);
        assertEquals("Player2", read.playerNames[1]);
        settings.progress = 2;
        settings.save();
        read = load.newInstance(Running.midlet);
        assertEquals(9, read.playerScores[1]);
        assertEquals("Second", read.playerNames[1]);
        settings.progress = 6;
        settings.save();
        read = load.newInstance(Running.midlet);
        assertEquals(6, read.progress);
        assertEquals(9, read.playerScores[1]);
        // Restores the shared settings and saves them, so that later tests and the record store
        // see the values from the start.
        System.arraycopy(scores, 0, settings.playerScores, 0, scores.length);
        settings.playerNames[1] = "Player2";
        settings.progress = progress;
        settings.save();
    }
}
