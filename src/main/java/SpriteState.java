/**
 * Plain data holder for one sprite. LevelDirector reads scaleZ as a clearance radius and keeps hp
 * at 50 or above.
 */
public final class SpriteState {
    public byte type;
    public float x;
    public float y;
    public float z;
    public float rotX;
    public float rotY;
    public byte flags;
    public byte frame;
    public byte hp;
    public byte state;
    public float scaleX;
    public byte mode;
    public float scaleY;
    public byte timer;
    public float scaleZ;
    public float speed;
    public float width;
    public float height;
}
