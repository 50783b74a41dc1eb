/*
 * Checks three things on the shipped table: action indices for different characters differ by
 * fixed offsets, clip lengths are frame ranges at 33.33 ms per frame truncated to int, and
 * playAction sets an AnimationController's active interval and start position.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.m3g.AnimationController;

import org.junit.Test;

/**
 * The clip table read from the shipped /res/animations.xml.
 */
public class AnimationTableTest {

    @Test
    public void eachClipGetsItsStartAndLengthFromItsFrameRange() {
        AnimationTable table = new AnimationTable();
        int attack = table.findActionIndex((byte) 5, "vikram");
        assertEquals(24, attack - table.findActionIndex((byte) 5, "insect"));
        // For frames 144 to 164 the length is (int) 5466.12 - (int) 4799.52 = 5466 - 4799 = 667
        // ms.
        assertEquals((int) (164 * 33.33) - (int) (144 * 33.33), table.clipLengths[attack]);
        // Actions 5 and 8 share one clip for "enemy".
        assertEquals(table.findActionIndex((byte) 5, "enemy"), table.findActionIndex((byte) 8, "enemy"));
        AnimationController track = new AnimationController();
        int length = table.playAction((byte) 4, "actionDie", track, 1000);
        // The returned length is that of the resolved clip, and the interval runs from the given
        // start time for that length.
        assertEquals(table.clipLengths[table.findActionIndex((byte) 20, "shakal")], length);
        assertEquals(1000, track.getActiveIntervalStart());
        assertEquals(1000 + length, track.getActiveIntervalEnd());
        assertEquals((int) (445 * 33.33), track.getPosition(1000), 0.001);
    }
}
