/*
 * Stand-in for the Mobile 3D Graphics API (JSR 184), which no registry serves: it keeps the scene
 * graph and the numbers the game reads, and draws nothing.
 */
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
    public static final int ALPHA = 64;
    public static final int ALPHA_ADD = 65;

    private int blending;

    public void setBlending(int mode) {
        blending = mode;
    }
}
