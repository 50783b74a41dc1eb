import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.SkinnedMesh;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.World;

/**
 * Enemy agent driven by pending events from the shared world queue. Per-slot tables are copied
 * into inherited slots by initTables and then released.
 */
public final class ShakaalAgent extends Actor {
    public long animBase = 166L;
    public boolean[] actionEnabled;
    public byte[] actionPriority;
    public boolean[] interruptible;
    public int[] actionCost;
    public int lastAction;
    public GameScreen canvas;
    public short stateFlags = 0;

    /**
     * Order matters. loadModel must run before initTables, because initConfig creates sprite.
     * MotionController reads sprite.type, so it is built after both.
     */
    public ShakaalAgent(GameScreen world, Vector3 spawnPos, Vector3 facing, Collider collider) {
        // These tables are indexed by slot 0..22 and must each hold 23 entries, the range
        // initTables copies. interruptible holds 13, matching its 0..12 loop.
        this.actionEnabled = new boolean[]{false, true, true, true, true, true, true, true, true, true, true, false, false, false, true, true, true, true, false, true, true, false, false};
        this.actionPriority = new byte[]{0, 7, 7, 7, 7, 4, 2, 2, 4, 2, 2, 0, 0, 0, 4, 2, 4, 2, 0, 6, 6, 0, 0};
        this.interruptible = new boolean[]{false, true, true, true, true, true, false, true, true, false, true, true, true};
        this.actionCost = new int[]{1, 1, 1, 3, 3, 4, 5, 5, 4, 5, 5, 1, 1, 1, 4, 5, 4, 5, 1, 5, 5, 1, 5};
        this.collider = collider;
        this.canvas = world;
        this.radius = 244;
        this.loadModel(spawnPos);
        world.loadProgress++;
        world.repaint();
        world.serviceRepaints();
        this.initTables();
        // The field is cleared first so the agent only ever joins the world returned by
        // World2.getInstance().
        super.world = null;
        super.world = World2.getInstance();
        super.world.addBody(this);
        this.event = new PendingEvent();
        this.event.priority = 0;
        this.motion = new MotionController(world, world.cameraMode, this, this.sprite.type);
        world.loadProgress++;
        world.repaint();
        world.serviceRepaints();
        this.setPosition(spawnPos);
        this.setHeading(facing);
    }

    private void reset() {
        this.motion.play(11, (Vector3)null, (Vector3)null);
    }

    /**
     * Consumes the single pending event left by tryReplaceAction. Its key and priority are zeroed
     * at the end so any new event can replace it next frame.
     */
    public final void update() {
        this.target = this.pending.owner;
        Vector3 targetPos = this.target.getPosition();
        boolean flag = false;
        switch (this.pending.key) {
            case 4:
                this.position = this.getPosition();
                float dist;
                Vector3 direction;
                // Too close is half of speed or less. With speed 1000 that is 500 units or less,
                // and the agent backs off a full speed step away from the target.
                if ((dist = (direction = Vector3.subtract(targetPos, this.position)).length()) <= this.sprite.speed - this.sprite.speed / 2.0F) {
                    Vector3 pos = new Vector3();
                    Vector3 fwd = this.getForward();
                    Vector3 dirN = Vector3.normalized(direction);
                    pos.x = this.position.x - this.sprite.speed * dirN.x;
                    pos.y = this.position.y - this.sprite.speed * dirN.y;
                    pos.z = this.position.z - this.sprite.speed * dirN.z;
                    Vector3 diff = Vector3.subtract(targetPos, pos);
                    Vector3 facingDir = Vector3.normalized(diff);
                    this.motion.chase = false;
                    this.motion.play(3, pos, facingDir);
                    break;
                }

                // This clears bit 2 of stateFlags when the event origin lies within view range and
                // cone.
                if (this.isInFront(this.pending.position) && isFlag2Set()) {
                    stateFlags = (short)(stateFlags & -3);
                }

                if (this.tryMelee(targetPos)) {
                    Random random;
                    byte roll;
                    if ((roll = (byte)((random = new Random()).nextInt(2))) == 0) {
                        this.motion.play(4, (Vector3)null, (Vector3)null);
                    } else {
                        this.motion.play(5, (Vector3)null, (Vector3)null);
                    }
                } else if ((this.stateFlags & 22) == 0 && this.tryRangedAttack(targetPos)) {
                    // Move to a point at attack distance in front of the target
                    Vector3 dest = new Vector3();
                    // direction was set in the range check above, which always runs before this
                    // branch.
                    Vector3 dirN = Vector3.normalized(direction);
                    dest.x = targetPos.x - dirN.x * this.sprite.speed;
                    dest.y = targetPos.y - dirN.y * this.sprite.speed;
                    dest.z = targetPos.z - dirN.z * this.sprite.speed;
                    this.motion.chase = true;
                    this.motion.play(2, dest, dirN);
                }
                break;
            // Key 16 hits only land when tryCharge passes. One of two animations is picked at
            // random.
            case 16:
                if (this.tryCharge(targetPos)) {
                    Random random;
                    byte roll;
                    if ((roll = (byte)((random = new Random()).nextInt(2))) == 0) {
                        this.motion.play(7, (Vector3)null, (Vector3)null);
                    } else {
                        this.motion.play(8, (Vector3)null, (Vector3)null);
                    }

                    this.canvas.fireMode = 1;
                    this.canvas.fireActive = true;
                }
                break;
            // This tests the length of the target's position, not its distance from this agent.
            case 64:
                float len;
                if ((len = targetPos.length()) <= this.sprite.speed * 3.0F / 4.0F) {
                    this.motion.chase = false;
                    this.motion.play(3, (Vector3)null, (Vector3)null);
                } else if (!this.event.isDue(this.canvas.elapsedTime) && (this.event.key == 128 || this.event.key == 16)) {
                    this.motion.cancelPhase(this.motion.phase);
                    // pending.flags carries the damage amount. For key 128 events it is
                    // sprite.state, which is 25.
                    this.sprite.hp -= this.pending.flags;
                    this.dirty = true;
                    // hp is clamped at 0 so the death check below sees exactly 0.
                    if (this.sprite.hp < 0) {
                        this.sprite.hp = 0;
                    }

                    this.motion.play(10, (Vector3)null, (Vector3)null);
                    this.canvas.fireMode = 1;
                    this.canvas.fireActive = true;
                }
                break;
            case 128:
                // A block needs both agents facing each other and this agent's own event still
                // running with key 128, 64 or 32.
                if (!this.event.isDue(this.canvas.elapsedTime) && (this.event.key == 128 || this.event.key == 64 || this.event.key == 32) && this.isFacingTarget(targetPos) && this.target.isFacingTarget(this.getPosition())) {
                    flag = true;
                }

                if (flag) {
                    if (this.event.key == 128) {
                        this.motion.cancelPhase(this.motion.phase);
                        this.canvas.fireMode = 2;
                        this.canvas.fireActive = true;
                    }
                } else if (this.target.isFacingTarget(this.getPosition())) {
                    this.canvas.fireMode = 2;
                    this.canvas.fireActive = true;
                    this.sprite.hp -= this.pending.flags;
                    this.dirty = true;
                    if (this.sprite.hp < 0) {
                        this.sprite.hp = 0;
                    }

                    this.motion.play(10, (Vector3)null, (Vector3)null);
                }
        }

        // Death check runs after any damage above. It plays motion 11 through reset.
        if (this.sprite.hp <= 0) {
            this.reset();
        }

        this.pending.key = 0;
        this.pending.priority = 0;
    }

    public final void refresh() {
        this.motion.stop();
        this.position = this.getPosition();
    }

    /**
     * Respawn restores full hp from sprite.frame and re-registers the body. It then walks 1500
     * units along offset. offset is scaled in place, so the caller's vector changes.
     */
    public final void spawnAt(Vector3 spawnPos, Vector3 offset) {
        this.dirty = true;
        this.position = spawnPos;
        this.setPosition(spawnPos);
        this.setHeading(offset);
        ((Transformable)this.shadow).setTranslation(spawnPos.x, 850.0F, spawnPos.z);
        this.motion.phase = 1;
        this.motion.layer = 1;
        this.motion.actionType = 1;
        this.motion.next = this.motion.current;
        this.sprite.hp = this.sprite.frame;
        super.world.addBody(this);
        offset.x *= 1500.0F;
        offset.y *= 1500.0F;
        offset.z *= 1500.0F;
        Vector3 destination = Vector3.add(spawnPos, offset);
        this.motion.chase = true;
        this.motion.play(2, destination, (Vector3)null);
    }

    private boolean isFlag2Set() {
        if ((this.stateFlags & 2) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Succeeds when the random roll in 0..99 is at most sprite.timer, the target is
     * facing-visible, and the distance is within the outer quarter of melee range. With speed 1000
     * that is 750 to 1000 units.
     */
    private boolean tryMelee(Vector3 targetPos) {
        Random random;
        byte roll;
        if ((roll = (byte)((random = new Random()).nextInt(100))) <= this.sprite.timer) {
            Vector3 toTarget;
            float dist;
            if ((dist = (toTarget = Vector3.subtract(targetPos, this.getPosition())).length()) <= this.sprite.speed) {
                if (dist > this.sprite.speed - this.sprite.speed / 4.0F) {
                    if (this.isFacingTarget(targetPos)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Uses the same roll gate as melee, but with any distance up to speed.
     */
    private boolean tryCharge(Vector3 targetPos) {
        Random random;
        byte roll;
        if ((roll = (byte)((random = new Random()).nextInt(100))) <= this.sprite.timer) {
            Vector3 ownPos = this.getPosition();
            Vector3 toTarget = Vector3.subtract(this.target.getPosition(), ownPos);
            float dist;
            if ((dist = toTarget.length()) <= this.sprite.speed) {
                if (this.isFacingTarget(targetPos)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The roll gate uses sprite.mode. The distance must lie between speed and scaleZ, which is
     * 1000 to 10000 by default.
     */
    private boolean tryRangedAttack(Vector3 targetPos) {
        Random random;
        byte roll;
        if ((roll = (byte)((random = new Random()).nextInt(100))) <= this.sprite.mode) {
            Vector3 toTarget;
            float dist;
            if ((dist = (toTarget = Vector3.subtract(targetPos, this.getPosition())).length()) <= this.sprite.scaleZ && dist >= this.sprite.speed) {
                return true;
            }
        }

        return false;
    }

    /**
     * The view test uses range scaleY (8000) and the cosine threshold scaleX. 0.9848 is about cos
     * 10 degrees.
     */
    private boolean isInFront(Vector3 targetPos) {
        Vector3 toTarget;
        float dist;
        if ((dist = (toTarget = Vector3.subtract(targetPos, this.getPosition())).length()) <= this.sprite.scaleY) {
            Vector3 forward = this.getForward();
            if (Vector3.dot(Vector3.normalized(toTarget), forward) >= this.sprite.scaleX) {
                return true;
            }
        }

        return false;
    }

    /**
     * frameLength minus animBase starts the animation 166 ms before its end. Unmatched ids do
     * nothing.
     */
    public final void setAction(int enumId) {
        switch (enumId) {
            case 4:
            case 5:
            case 6:
                this.queueAction(16);
                long frameLength = this.canvas.settings.frameLengths[this.canvas.settings.findActionIndex(this.motion.actionType, "shakal")];
                this.motion.setStartTime(frameLength - this.animBase);
                // This stores the key that reapplyAction re-queues later. It differs from the
                // queued key, so 16 maps to 128 and 32 maps to 64.
                this.lastAction = 128;
                break;
            case 7:
            case 8:
            case 9:
                this.queueAction(32);
                frameLength = this.canvas.settings.frameLengths[this.canvas.settings.findActionIndex(this.motion.actionType, "shakal")];
                this.motion.setStartTime(frameLength - this.animBase);
                this.lastAction = 64;
        }

    }

    public final void onEvent(int eventId) {
        switch (eventId) {
            case 2:
                // The mask -23 clears bits 2, 4 and 16.
                this.stateFlags = (short)(this.stateFlags & -23);
                break;
            case 11:
                this.charging = false;
                this.queueAction(256);
        }

    }

    public final void reapplyAction() {
        this.queueAction(this.lastAction);
    }

    /**
     * Builds the event, enqueues a copy, and keeps that copy as this.event. Unknown types return
     * without queuing anything.
     */
    private void queueAction(int type) {
        PendingEvent ev;
        (ev = new PendingEvent()).key = type;
        ev.owner = this;
        ev.position = this.getPosition();
        ev.timestamp = this.canvas.elapsedTime;
        switch (type) {
            case 4:
                ev.tracking = true;
                ev.priority = 60;
                ev.limit = 0L;
                ev.range = this.sprite.scaleY;
                ev.flags = 0;
                break;
            case 16:
                ev.tracking = false;
                ev.priority = 80;
                // The limit is an absolute deadline on elapsedTime. isDue compares against it.
                ev.limit = this.canvas.elapsedTime + this.motion.timing.duration;
                ev.range = this.sprite.speed;
                ev.flags = 0;
                break;
            case 32:
                ev.tracking = false;
                ev.priority = 70;
                ev.limit = this.canvas.elapsedTime + this.motion.timing.duration;
                ev.range = this.sprite.speed;
                ev.flags = 0;
                break;
            case 64:
                // Queuing a 64 also cancels the current motion phase.
                this.motion.cancelPhase(this.motion.phase);
                ev.tracking = false;
                ev.priority = 70;
                ev.limit = this.canvas.elapsedTime + this.motion.timing.duration * 2;
                ev.range = this.sprite.speed;
                ev.flags = 0;
                break;
            case 128:
                ev.tracking = false;
                ev.priority = 90;
                ev.limit = this.canvas.elapsedTime + this.motion.timing.duration * 2;
                ev.range = this.sprite.speed;
                ev.flags = this.sprite.state;
                break;
            case 256:
                ev.tracking = false;
                ev.priority = 100;
                ev.limit = 0L;
                // A range of 30000 lets this event reach effectively the whole scene.
                ev.range = 30000.0F;
                ev.flags = 0;
                break;
            default:
                return;
        }

        PendingEvent ev2 = new PendingEvent(ev.key, ev.position, ev.range, this.canvas.elapsedTime, ev.limit, ev.tracking, ev.flags, ev.priority, this);
        super.world.enqueue(ev2);
        this.event = ev2;
    }

    private void loadModel(Vector3 spawnPos) {
        this.root = new Group();

        try {
            // On failure this is only logged. The model stays null and the find calls below then
            // throw.
            this.model = (World)Loader.load("/res/ai_actions/Shakaal.m3g")[0];
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("loadAgentShakaal Exception: >>>. ").append(e).toString());
        }

        this.skin = (SkinnedMesh)((Object3D)this.model).find(126);
        this.animation = (AnimationController)((Object3D)this.model).find(54);
        PolygonMode mode;
        (mode = (PolygonMode)((Object3D)this.model).find(81)).setCulling(160);
        mode.setShading(164);
        mode.setPerspectiveCorrectionEnable(false);

        // Move the loaded nodes into this agent's own group inside the scene
        while(((Group)this.model).getChildCount() > 0) {
            Node child = ((Group)this.model).getChild(0);
            ((Group)this.model).removeChild(child);
            this.root.addChild(child);
        }

        ((Group)this.canvas.world).addChild(this.root);
        // After hand-off, the group is owned only by the scene graph.
        this.root = null;
        GameScreen.unloadGroup(this.model);
        this.model = null;
        this.createSprite(spawnPos);
    }

    public final Vector3 getPosition() {
        float[] translation = new float[3];
        ((Transformable)this.skin).getTranslation(translation);
        Vector3 result;
        return result = new Vector3(translation);
    }

    private Vector3 getForward() {
        Transform transform = new Transform();
        ((Transformable)this.skin).getCompositeTransform(transform);
        float[] values = new float[16];
        transform.get(values);
        Vector3 forward;
        (forward = new Vector3()).x = values[2];
        forward.y = values[6];
        forward.z = values[10];
        return forward;
    }

    /**
     * Copies the event field by field into the one reused pending slot when its priority is at
     * least as high. Equal priority replaces. It always returns true, even when the event is
     * rejected.
     */
    public final boolean tryReplaceAction(PendingEvent newEvent) {
        if (newEvent.priority >= this.pending.priority) {
            this.pending.timestamp = newEvent.timestamp;
            this.pending.limit = newEvent.limit;
            this.pending.tracking = newEvent.tracking;
            this.pending.next = newEvent.next;
            this.pending.position = newEvent.position;
            this.pending.priority = newEvent.priority;
            this.pending.range = newEvent.range;
            this.pending.owner = newEvent.owner;
            this.pending.flags = newEvent.flags;
            this.pending.sequence = newEvent.sequence;
            this.pending.key = newEvent.key;
        }

        return true;
    }

    /**
     * The cosine threshold viewMin of 0.866 gives about a 30 degree half-angle.
     */
    public final boolean isFacingTarget(Vector3 targetPos) {
        Vector3 toTarget = Vector3.subtract(targetPos, this.getPosition());
        Vector3 toTargetN = Vector3.normalized(toTarget);
        Vector3 forward = this.getForward();
        float cosAngle;
        if ((cosAngle = Vector3.dot(toTargetN, forward)) >= this.sprite.viewMin) {
            return true;
        } else {
            return false;
        }
    }

    private void setPosition(Vector3 headPosPivot) {
        ((Transformable)this.skin).setTranslation(headPosPivot.x, headPosPivot.y, headPosPivot.z);
    }

    /**
     * Yaw is derived from the angle to +Z. Its sign comes from the angle to +X, so directions left
     * and right of Z are told apart.
     */
    private void setHeading(Vector3 dirToPivot) {
        Vector3 up = new Vector3();
        Vector3 right = new Vector3();
        right.x = 1.0F;
        right.y = 0.0F;
        right.z = 0.0F;
        up.x = 0.0F;
        up.y = 0.0F;
        up.z = 1.0F;
        float toZ = MotionController.angleBetween(up, dirToPivot);
        float toX = MotionController.angleBetween(right, dirToPivot);
        float yaw = 0.0F;
        yaw = this.motion.asin(toZ);
        if (toX < 0.0F) {
            yaw = -yaw;
        }

        ((Transformable)this.skin).setOrientation(yaw, 0.0F, 1.0F, 0.0F);
    }

    /**
     * Assumes slots holds at least 23 entries and interruptTable at least 13. Source arrays are
     * nulled to free memory.
     */
    private void initTables() {
        this.initConfig();

        for(int i = 0; i <= 22; ++i) {
            this.slots[i] = new ActionSlot();
            this.slots[i].enabled = this.actionEnabled[i];
            this.slots[i].cost = this.actionCost[i];
            this.slots[i].priority = this.actionPriority[i];
        }

        this.actionEnabled = null;
        this.actionCost = null;
        this.actionPriority = null;

        for(int i = 0; i <= 12; ++i) {
            this.interruptTable[i] = this.interruptible[i];
        }

        this.interruptible = null;
    }

    private void createSprite(Vector3 position) {
        try {
            this.shadowImage = Image.createImage("/res/ai_actions/Green1.png");
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception : ").append(e).toString());
        }

        CompositingMode compositing;
        (compositing = new CompositingMode()).setBlending(64);
        Appearance appearance;
        (appearance = new Appearance()).setCompositingMode(compositing);
        // Blending 64 is ALPHA. The sprite is created hidden.
        this.shadow = new Sprite3D(false, new Image2D(100, this.shadowImage), appearance);
        ((Transformable)this.shadow).setTranslation(position.x, 850.0F, position.z);
        ((Group)this.canvas.world).addChild(this.shadow);
        ((Node)this.shadow).setRenderingEnable(false);
        this.shadowImage = null;
    }

    private void initConfig() {
        this.sprite = new SpriteState();
        this.sprite.x = 0.2F;
        this.sprite.y = 0.2F;
        this.sprite.z = 0.0F;
        this.sprite.rotX = 0.0F;
        this.sprite.rotY = 0.5F;
        this.sprite.flags = 10;
        this.sprite.frame = 100;
        this.sprite.hp = this.sprite.frame;
        this.sprite.state = 25;
        this.sprite.scaleX = 0.9848F;
        this.sprite.scaleY = 8000.0F;
        this.sprite.scaleZ = 10000.0F;
        this.sprite.speed = 1000.0F;
        this.sprite.viewMin = 0.866F;
        this.sprite.height = 350.0F;
        this.sprite.type = 1;
        // Higher savedState values raise the roll thresholds, making ranged and melee attempts
        // more likely.
        if (this.canvas.savedState == 11) {
            this.sprite.mode = 90;
            this.sprite.timer = 90;
        } else if (this.canvas.savedState == 10) {
            this.sprite.mode = 85;
            this.sprite.timer = 80;
        } else {
            this.sprite.mode = 80;
            this.sprite.timer = 75;
        }

    }
}
