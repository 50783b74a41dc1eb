import javax.microedition.lcdui.Image;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.SkinnedMesh;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.World;

/**
 * Base class for animated game actors.
 */
public abstract class Actor {

    public EventEngine engine;

    public World bodyWorld;
    public World effectWorld = null;

    public MotionController controller;

    public SkinnedMesh bodyMesh;
    public AnimationController primary;
    public AnimationController secondary;

    public Group bodyGroup;
    public Group effectGroup;
    public Group effectRoot;

    public SoundManager soundManager;

    public boolean active = true;

    public Sprite3D shadow;
    public Image shadowImage = null;

    public boolean dirty = true;

    public Tuning tuning;

    public int mask;

    public Actor opponent;

    public PendingEvent pendingEvent = null;
    public PendingEvent currentAction;

    public ActionSlot[] clipSlots = null;

    public boolean[] hasCommand = null;

    public boolean alive;

    public short actorId;

    public int state;
    public long nextTime;
    public long timer;

    public Vector3 position;

    public Actor() {
        // pendingEvent is never null, so onEvent can compare priorities right away.
        this.pendingEvent = new PendingEvent();
        // Sizes fixed here must match the subclass tables: 13 flags and 23 slots.
        this.hasCommand = new boolean[13];
        this.clipSlots = new ActionSlot[23];
        this.alive = true;
    }

    /**
     * Handles an event from the pending events pool.
     *
     * @param event to handle (read only)
     */
    public abstract boolean onEvent(PendingEvent event);

    /**
     * Updates the representation's state according to the actor's state. This
     * state is calculated in <code>onEvent</code>, which only saves the
     * event to be handled here.
     */
    public abstract void update();

    /**
     * Pushes the mesh position to the engine after the controller has moved it.
     */
    public abstract void syncPosition();

    public abstract void startAction(int flags);

    public abstract void stopAction(int flags);

    public abstract void repeatAction();

    public abstract boolean canReachTarget(Vector3 pos);

    public abstract Vector3 getPosition();

    public abstract void spawnAt(Vector3 pos, Vector3 dir);
}
