/*
 * Stand-in for the Mobile 3D Graphics API (JSR 184), which no registry serves: it keeps the scene
 * graph and the numbers the game reads, and draws nothing.
 */
package javax.microedition.m3g;

public class Mesh extends Node {
    private final Appearance[] appearances = new Appearance[1];

    public void setAppearance(int index, Appearance appearance) {
        appearances[index] = appearance;
    }
}
