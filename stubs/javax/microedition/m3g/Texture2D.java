/*
 * Stand-in for the Mobile 3D Graphics API (JSR 184), which no registry serves: it keeps the scene
 * graph and the numbers the game reads, and draws nothing.
 */
package javax.microedition.m3g;

public class Texture2D extends Transformable {
    public static final int FILTER_BASE_LEVEL = 208;
    public static final int FILTER_LINEAR = 209;
    public static final int FUNC_REPLACE = 228;
    public static final int WRAP_REPEAT = 241;

    private final Image2D image;
    private int wrapS;
    private int wrapT;
    private int blending;
    private int levelFilter;
    private int imageFilter;

    public Texture2D(Image2D image) {
        if (image == null) {
            throw new NullPointerException("image");
        }
        this.image = image;
    }

    public void setWrapping(int wrapS, int wrapT) {
        this.wrapS = wrapS;
        this.wrapT = wrapT;
    }

    public void setBlending(int function) {
        blending = function;
    }

    public void setFiltering(int levelFilter, int imageFilter) {
        this.levelFilter = levelFilter;
        this.imageFilter = imageFilter;
    }
}
