/**
 * A point or direction in the level's 3D space, with the vector math the fighters, the camera and
 * the collision planes use. The static operations return new vectors and leave their arguments as
 * they are.
 */
public final class Vector3 {
    public float x;
    public float y;
    public float z;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Takes the first three values, as getTranslation fills them.
     */
    public Vector3(float[] values) {
        this(values[0], values[1], values[2]);
    }

    public final float length() {
        return (float) Math.sqrt(dot(this, this));
    }

    public static Vector3 add(Vector3 a, Vector3 b) {
        return new Vector3(a.x + b.x, a.y + b.y, a.z + b.z);
    }

    /**
     * a minus b: the direction from b to a.
     */
    public static Vector3 subtract(Vector3 a, Vector3 b) {
        return new Vector3(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    public static float dot(Vector3 a, Vector3 b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    public static Vector3 cross(Vector3 a, Vector3 b) {
        return new Vector3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }

    public static float distance(Vector3 a, Vector3 b) {
        return subtract(a, b).length();
    }

    /**
     * The unit vector along v; a zero vector gives NaN components.
     */
    public static Vector3 normalized(Vector3 v) {
        float length = v.length();
        return new Vector3(v.x / length, v.y / length, v.z / length);
    }
}
