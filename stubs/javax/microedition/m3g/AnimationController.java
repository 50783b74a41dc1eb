/*
 * Stand-in for the Mobile 3D Graphics API (JSR 184), which no registry serves: it keeps the scene
 * graph and the numbers the game reads, and draws nothing.
 */
package javax.microedition.m3g;

/** Keeps the active interval, the position (sequence time at a world time) and the speed. */
public class AnimationController extends Object3D {
    private int intervalStart;
    private int intervalEnd;
    private float referenceSequenceTime;
    private int referenceWorldTime;
    private float speed = 1.0f;

    public void setActiveInterval(int start, int end) {
        if (start > end) {
            throw new IllegalArgumentException("start > end");
        }
        intervalStart = start;
        intervalEnd = end;
    }

    public int getActiveIntervalStart() {
        return intervalStart;
    }

    public int getActiveIntervalEnd() {
        return intervalEnd;
    }

    public void setPosition(float sequenceTime, int worldTime) {
        referenceSequenceTime = sequenceTime;
        referenceWorldTime = worldTime;
    }

    public float getPosition(int worldTime) {
        return referenceSequenceTime + speed * (worldTime - referenceWorldTime);
    }

    public void setSpeed(float speed, int worldTime) {
        referenceSequenceTime = getPosition(worldTime);
        referenceWorldTime = worldTime;
        this.speed = speed;
    }
}
