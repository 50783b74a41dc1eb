/*
 * Stand-in for the Mobile 3D Graphics API (JSR 184), which no registry serves: it keeps the scene
 * graph and the numbers the game reads, and draws nothing.
 */
package javax.microedition.m3g;

/** Binds a target and renders a World: the stand-in draws nothing. */
public class Graphics3D {
    private static final Graphics3D INSTANCE = new Graphics3D();
    private Object target;

    public static Graphics3D getInstance() {
        return INSTANCE;
    }

    public void bindTarget(Object target) {
        if (target == null || this.target != null) {
            throw new IllegalStateException("target");
        }
        this.target = target;
    }

    public void render(World world) {
        if (target == null) {
            throw new IllegalStateException("no target");
        }
    }

    public void releaseTarget() {
        target = null;
    }
}
