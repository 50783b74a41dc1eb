/*
 * Stand-in for the Mobile 3D Graphics API (JSR 184), which no registry serves: it keeps the scene
 * graph and the numbers the game reads, and draws nothing.
 */
package javax.microedition.m3g;

/** Keeps translation, orientation (angle about an axis) and a general matrix; the composite is T R M. */
public abstract class Transformable extends Object3D {
    private final float[] translation = new float[3];
    private float angle;
    private final float[] axis = {0, 0, 1};
    private final Transform transform = new Transform();

    public void setTranslation(float x, float y, float z) {
        translation[0] = x;
        translation[1] = y;
        translation[2] = z;
    }

    public void getTranslation(float[] xyz) {
        System.arraycopy(translation, 0, xyz, 0, 3);
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (angle != 0 && length == 0) {
            throw new IllegalArgumentException("zero rotation axis");
        }
        this.angle = angle;
        if (length != 0) {
            axis[0] = ax / length;
            axis[1] = ay / length;
            axis[2] = az / length;
        }
    }

    public void setTransform(Transform transform) {
        this.transform.set(transform == null ? new Transform().m : transform.m);
    }

    public void getCompositeTransform(Transform composite) {
        composite.set(new float[] {1, 0, 0, translation[0], 0, 1, 0, translation[1], 0, 0, 1, translation[2], 0, 0, 0, 1});
        double radians = Math.toRadians(angle);
        float c = (float) Math.cos(radians);
        float s = (float) Math.sin(radians);
        float t = 1 - c;
        float x = axis[0];
        float y = axis[1];
        float z = axis[2];
        composite.postMultiply(new float[] {
            t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0,
            t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0,
            t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0,
            0, 0, 0, 1});
        composite.postMultiply(transform.m);
    }
}
