/*
 * Stand-in for the Mobile 3D Graphics API (JSR 184), which no registry serves: it keeps the scene
 * graph and the numbers the game reads, and draws nothing.
 */
package javax.microedition.m3g;

public class Image2D extends Object3D {
    public static final int RGB = 99;
    public static final int RGBA = 100;

    private final int format;
    private final Object image;

    /** image is an lcdui Image. */
    public Image2D(int format, Object image) {
        if (image == null) {
            throw new NullPointerException("image");
        }
        this.format = format;
        this.image = image;
    }
}
