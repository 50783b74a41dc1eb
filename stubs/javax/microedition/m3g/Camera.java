/*
 * Stand-in for the Mobile 3D Graphics API (JSR 184), which no registry serves: it keeps the scene
 * graph and the numbers the game reads, and draws nothing.
 */
package javax.microedition.m3g;

public class Camera extends Node {
    private final float[] perspective = new float[4];

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        perspective[0] = fovy;
        perspective[1] = aspectRatio;
        perspective[2] = near;
        perspective[3] = far;
    }
}
