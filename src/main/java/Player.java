/*
 * Builds the player's fighter, loads its body and effect assets into the canvas world, and turns
 * input calls into MotionController commands. The constructor loads the body and effects, fills
 * the clip and command tables, registers with the EventEngine and queues the key 4 event. Each
 * action is sent to the engine as a PendingEvent whose key (4, 16, 32, 64, 128 or 256) picks its
 * priority, range, limit and damage. onEvent keeps the highest-priority event it receives. update
 * then checks that event against this actor's own currentAction to confirm a hit, show the effect
 * or take damage. startAction and stopAction receive a command number and decide which event to
 * queue and what repeatAction will queue later.
 */
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.SkinnedMesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

public final class Player extends Actor {
    /**
     * Holds the sequence number of the open key-64 event, or -1 when none is open. startAction
     * opens a defence only while this is -1, and stopAction removes that event from the engine and
     * resets this to -1.
     */
    public short actionHandle = -1;
    /**
     * Sets how long the 16 and 128 events last, in canvas.elapsedTime units. startAction also
     * subtracts it from the clip length so that the follow-up attack is scheduled this much before
     * the clip ends.
     */
    public long cooldownTicks = 166L;
    /**
     * Cleared at the start of each update. It is set only when an incoming 128 meets this actor's
     * own unfinished 128 or 64 and both actors face each other.
     */
    public boolean hitConfirmed;
    /**
     * Holds the key that repeatAction queues: 64 after a defence or roll start, 128 after an
     * attack start.
     */
    public int pendingAction;
    /**
     * Scratch axes that applyOrientation overwrites on every call. They are allocated at the end
     * of the constructor.
     */
    public Vector3 forwardDir = null;
    public Vector3 sideDir = null;

    /**
     * The three per-slot tables are read by index in initTables and must each hold 23 entries to
     * match Actor.clipSlots.
     */
    public boolean[] clipEnabled = {false, true, true, true, true, true,
            true, true, true, true, true, true, true, true, true,
            true, true, true, true, true, true, true, false};

    public byte[] clipWeights = {0, 7, 7, 7, 7, 4, 2, 2, 4, 2, 2, 4,
            2, 2, 4, 2, 4, 2, 6, 6, 6, 6, 0};

    /**
     * Copied into Actor.hasCommand, which holds 13 entries, so this array must hold at least 13.
     */
    public boolean[] commandEnabled = {false, true, true, true, true, true,
            true, true, true, true, true, true, true};

    /**
     * The screen that supplies level, elapsedTime and the animation table, and whose fire and
     * blood effect fields this class writes.
     */
    public GameScreen canvas;

    public byte[] clipPriorities = {
            0, 1, 1, 3, 3, 4, 5, 5, 4, 5, 5, 4, 5, 5, 4, 5, 4, 5, 4, 4, 4, 4, 5
    };

    /**
     * Order matters: the mesh must load before initTables and the engine registration, and
     * loadProgress is repainted at once so the loading screen advances between steps.
     */
    public Player(GameScreen screen, SoundManager soundManager) {
        this.soundManager = soundManager;
        // canvas must be assigned before loadBody, because loadBody adds the body to canvas.world
        // and fills the canvas texture and fire-mesh fields.
        canvas = screen;
        loadBody();
        screen.loadProgress = 45;
        screen.repaint();
        screen.serviceRepaints();
        initTables();
        screen.loadProgress = 50;
        screen.repaint();
        screen.serviceRepaints();
        // The body is registered with the engine only after tuning exists, since MotionController
        // reads tuning.idleLoops.
        engine = EventEngine.getInstance();
        mask = 192;
        engine.addBody(this);
        controller = new MotionController(screen, screen.fighterType, this,
                tuning.idleLoops);
        screen.loadProgress = 55;
        screen.repaint();
        screen.serviceRepaints();
        // Key 4 is the tracking event with priority 60, limit 0 and range 20000.
        queueAction(4);
        screen.loadProgress = 60;
        screen.repaint();
        screen.serviceRepaints();
        forwardDir = new Vector3();
        sideDir = new Vector3();
    }

    /**
     * Resets this actor for a new round: hp back to tuning.maxHp (100), any open event handle
     * dropped, controller rewound to its anchor, then re-registered and key 4 queued again.
     */
    public void spawnAt(Vector3 pos, Vector3 dir) {
        position = pos;
        applyPosition(pos);
        applyOrientation(dir);
        actionHandle = -1;
        controller.requestedClip = 1;
        controller.command = 1;
        controller.currentClip = 1;
        // idleLoopsLeft restarts from idleLoops, the tuning.idleLoops value (1) that was passed to
        // the controller at construction.
        controller.idleLoopsLeft = controller.idleLoops;
        tuning.hp = tuning.maxHp;
        engine.addBody(this);
        queueAction(4);
    }

    /**
     * Command 2 walks forward and 3 walks back. The return keeps a forward walk from also starting
     * 3.
     */
    public void walk(boolean forward) {
        if (forward) {
            controller.start(2, null, null);
            return;
        }
        controller.start(3, null, null);
    }

    /**
     * Commands 4, 5 and 6 are handled alike in startAction: each queues a 16 event and schedules a
     * 128 follow-up.
     */
    public void startAttack() {
        controller.start(4, null, null);
    }

    public void startSecondAttack() {
        controller.start(5, null, null);
    }

    /**
     * The third attack and the second defence are refused on level 0.
     */
    public void tryThirdAttack() {
        if (canvas.level != 0) {
            controller.start(6, null, null);
        }
    }

    /**
     * The defence is only on level 2; elsewhere the same key rolls.
     */
    public void tryDefence() {
        if (canvas.level == 2) {
            controller.start(7, null, null);
            return;
        }
        startRoll();
    }

    public void trySecondDefence() {
        if (canvas.level != 0) {
            controller.start(8, null, null);
        }
    }

    /**
     * Command 9, the roll, goes through the same startAction branch as defences 7 and 8: it queues
     * key 32, then key 64 later.
     */
    private void startRoll() {
        controller.start(9, null, null);
    }

    /**
     * Command 11; stopAction(11) queues the key-256 event with priority 100.
     */
    private void startDeath() {
        controller.start(11, null, null);
    }

    public boolean onEvent(PendingEvent evt) {
        // An event of equal priority replaces the stored one, so the later of two equal events
        // wins, and a lower one is ignored. update clears the stored priority, so the next frame
        // accepts any event.
        if (evt.priority >= pendingEvent.priority) {
            pendingEvent = evt;
        }
        // Returns true even when the event was ignored.
        return true;
    }

    /**
     * True when the target lies within the facing cone: the cosine between the facing and the
     * target direction must reach tuning.facingCosine (0.9396, about 20 degrees).
     */
    public boolean canReachTarget(Vector3 pos) {
        // The direction is normalized so that the dot product below is a cosine. A target 30
        // degrees off the facing gives 0.866, which is below 0.9396, so the result is false.
        Vector3 dir = Vector3.subtract(pos, getPosition());
        dir = Vector3.normalized(dir);
        Vector3 facing = getFacing();
        if (Vector3.dot(dir, facing) >= tuning.facingCosine) {
            return true;
        }
        return false;
    }

    /**
     * Resolves the stored event. Keys 32/64 and 128 trigger the hit effect when this actor's own
     * action is still running; an unblocked 128 from a facing opponent subtracts its damage from
     * hp.
     */
    public void update() {
        hitConfirmed = false;

        // The key is 0 when nothing arrived since the last update, which falls through to default.
        switch (pendingEvent.key) {
            case 32:
            case 64: {
                // Runs only while this actor's own 128 or 16 is not yet due at canvas.elapsedTime.
                // The requested clip is applied again, and fireMode 1 with fireActive set marks
                // the effect for the screen.
                if (!currentAction.isDue(canvas.elapsedTime)
                        && (currentAction.key == 128 || currentAction.key == 16)) {
                    controller.applyAction(controller.requestedClip);
                    canvas.fireMode = 1;
                    canvas.fireActive = true;
                }

                break;
            }

            case 128: {
                // Stores the sender as opponent for the two facing tests below.
                opponent = pendingEvent.owner;

                if (!currentAction.isDue(this.canvas.elapsedTime)
                        && (currentAction.key == 128 || currentAction.key == 64)
                        && canReachTarget(opponent.getPosition())
                        && opponent.canReachTarget(getPosition())) {
                    hitConfirmed = true;
                }

                if (hitConfirmed) {
                    // Only an attack-on-attack clash applies the clip again; a key-64 block just
                    // shows the effect. The break skips damage.
                    if (currentAction.key == 128) {
                        controller.applyAction(controller.requestedClip);
                    }

                    canvas.fireMode = 1;
                    canvas.fireActive = true;
                    break;
                }

                // the opponent's attack lands on this actor
                if (opponent.canReachTarget(getPosition())) {
                    tuning.hp -= pendingEvent.damage;
                    controller.start(10, null, null);
                }

                break;
            }

            default:
                break;
        }

        // At zero hp or below, controls are disabled and command 11 starts the death.
        if (tuning.hp <= 0) {
            canvas.controlsEnabled = false;
            canvas.cameraState = 1;
            startDeath();
        }

        // Clearing key and priority makes the next update do nothing unless a new event has
        // arrived.
        pendingEvent.key = 0;
        pendingEvent.priority = 0;
    }

    public void syncPosition() {
        // resync runs before the translation is read, so position and the engine both get the
        // value after it.
        controller.resync();
        Vector3 pos = getPosition();
        position = pos;
        engine.syncPosition(this, pos);
    }

    public Vector3 getPosition() {
        // Each call returns a new Vector3 built from the mesh's own translation.
        float[] raw = new float[3];
        bodyMesh.getTranslation(raw);
        return new Vector3(raw);
    }

    private Vector3 getFacing() {
        // Transform.get fills the array in row-major order, so elements 2, 6 and 10 form the third
        // column: the mesh's local Z axis in world space.
        Transform composite = new Transform();
        bodyMesh.getCompositeTransform(composite);
        float[] arr = new float[16];
        composite.get(arr);

        Vector3 result = new Vector3();
        result.x = arr[2];
        result.y = arr[6];
        result.z = arr[10];
        return result;
    }

    private void applyPosition(Vector3 pos) {
        bodyMesh.setTranslation(pos.x, pos.y, pos.z);
    }

    /**
     * Turns the mesh about Y toward dir: acos of the Z component gives the angle, mirrored when
     * dir points to negative X. For example dir (-0.5, 0, 0.866) gives a dotZ of 0.866, acos 30
     * degrees, negated to -30.
     */
    private void applyOrientation(Vector3 dir) {
        float x;
        // x is reused as the Y component of the rotation axis passed to setOrientation.
        sideDir.x = x = 1.0F;
        sideDir.y = 0.0F;
        sideDir.z = 0.0F;
        forwardDir.x = 0.0F;
        forwardDir.y = 0.0F;
        forwardDir.z = x;

        float dotZ = MotionController.cosineBetween(forwardDir, dir);
        float dotX = MotionController.cosineBetween(sideDir, dir);
        float angle = controller.turnFor(dotZ);

        if (dotX < 0.0F) {
            angle = -angle;
        }

        // The angle is in degrees about the axis (0, 1, 0).
        bodyMesh.setOrientation(angle, 0.0F, x, 0.0F);
    }

    private void initTables() {
        // initTuning must run first, because the constructor reads tuning right after initTables
        // returns.
        initTuning();

        // Every slot gets a new ActionSlot filled from the three tables at the same index.
        for (int i = clipSlots.length - 1; i >= 0; i--) {
            clipSlots[i] = new ActionSlot();
            clipSlots[i].enabled = clipEnabled[i];
            clipSlots[i].priority = clipPriorities[i];
            clipSlots[i].weight = clipWeights[i];
        }

        // The source tables are set to null after copying, so initTables can succeed only once for
        // each Player.
        clipEnabled = null;
        clipPriorities = null;
        clipWeights = null;

        for (int i = 0; i < hasCommand.length; i++) {
            hasCommand[i] = commandEnabled[i];
        }

        commandEnabled = null;
    }

    public void startAction(int flags) {
        // flags is a command number: 7, 8 and 9 are the defences and the roll, and 4, 5 and 6 are
        // the attacks.
        switch (flags) {
            case 7:
            case 8:
            case 9: {
                // A new defence opens only when no key-64 event is held, so repeated starts do not
                // stack.
                if (actionHandle == -1) {
                    queueAction(32);
                    // The delay is the current clip's length, looked up in the animation table
                    // under "vikram". pendingAction then marks 64 for repeatAction.
                    long delay = canvas.animationTable.clipLengths[canvas.animationTable.findActionIndex(controller.currentClip, "vikram")];
                    controller.scheduleAt(delay);
                    pendingAction = 64;
                }

                return;
            }

            case 4:
            case 5:
            case 6: {
                queueAction(16);
                long delay = canvas.animationTable.clipLengths[canvas.animationTable.findActionIndex(controller.currentClip, "vikram")];
                // The follow-up is scheduled cooldownTicks early: a 500-tick clip gives 500 - 166
                // = 334, and 128 is what repeatAction then queues.
                controller.scheduleAt(delay - this.cooldownTicks);
                pendingAction = 128;
                return;
            }
        }
    }

    /**
     * Only the defences (7, 8, 9) and death (11) need teardown; any other command does nothing.
     */
    public void stopAction(int flags) {
        switch (flags) {
            case 7:
            case 8:
            case 9: {
                engine.removeEvent(actionHandle);
                actionHandle = -1;

                // If the current action is that 64, its limit is pulled back to its timestamp, so
                // its window ends where it began.
                if (currentAction.key == 64) {
                    currentAction.limit = currentAction.timestamp;
                }
                return;
            }

            case 11: {
                queueAction(256);
                return;
            }
        }
    }

    /**
     * Queues whatever key startAction stored last. Before any start it is 0, which hits
     * queueAction's default case and queues nothing.
     */
    public void repeatAction() {
        queueAction(pendingAction);
    }

    private void queueAction(int action) {
        // Every event carries this actor as owner, plus the current elapsedTime and position; the
        // switch on the key sets the remaining fields.
        PendingEvent evt = new PendingEvent();
        evt.key = action;
        evt.owner = this;
        evt.timestamp = this.canvas.elapsedTime;
        evt.position = getPosition();

        switch (action) {
            case 4: {
                evt.tracking = true;
                evt.priority = 60;
                evt.limit = 0L;
                evt.range = 20000.0F;
                evt.damage = 0;
                break;
            }

            case 16: {
                evt.tracking = false;
                evt.priority = 80;
                // Key 16 lasts cooldownTicks: queued at 1000, it ends at 1166. Its range is
                // tuning.reach (1000).
                evt.limit = evt.timestamp + cooldownTicks;
                evt.range = tuning.reach;
                evt.damage = 0;
                break;
            }

            case 32: {
                evt.tracking = false;
                evt.priority = 70;
                // Key 32 lasts the controller's current clip length and covers tuning.defenceRange
                // (200).
                evt.limit = evt.timestamp + controller.animation.clipLength;
                evt.range = tuning.defenceRange;
                evt.damage = 0;
                break;
            }

            case 64: {
                evt.tracking = false;
                evt.priority = 70;
                evt.limit = 0L;
                evt.range = tuning.defenceRange;
                // Key 64 carries half the damage (20 / 2 = 10). Unlike the others, this event
                // object itself becomes currentAction, and its sequence number, read after
                // enqueue, is kept in actionHandle so that stopAction can remove it.
                evt.damage = (byte) (tuning.damage / 2);
                engine.enqueue(evt);
                actionHandle = evt.sequence;
                currentAction = evt;
                return;
            }

            case 128: {
                evt.tracking = false;
                // Key 128 has priority 90 and the full tuning.damage. Its final limit is
                // cooldownTicks after the timestamp.
                evt.priority = 90;
                evt.limit = evt.timestamp + controller.animation.clipLength;
                evt.limit = evt.timestamp + cooldownTicks;
                evt.range = tuning.reach;
                evt.damage = tuning.damage;
                break;
            }

            case 256: {
                evt.tracking = false;
                // Key 256 has the highest priority queued here, 100, so no lower-priority event
                // can replace it in onEvent.
                evt.priority = 100;
                evt.limit = 0L;
                evt.range = 100000.0F;
                evt.damage = 0;
                break;
            }

            default:
                // Unknown keys, including 0, queue nothing.
                return;
        }

        // the engine receives the event itself, a copy is kept as the current action
        PendingEvent copy = new PendingEvent(
                evt.key,
                evt.position,
                evt.range,
                this.canvas.elapsedTime,
                evt.limit,
                evt.tracking,
                evt.damage,
                evt.priority,
                this
        );
        engine.enqueue(evt);
        currentAction = copy;
    }

    private void loadBody() {
        bodyGroup = new Group();

        try {
            bodyWorld = (World) Loader.load("/res/vikrams_actions/Vikram_BasePvt.m3g")[0];
        } catch (Exception e) {
            System.out.println("loadAgentVikram Exception: >>>. " + e);
        }

        // Objects are found by user id, and each cast fixes what the object must be: skinned mesh,
        // animation controller, polygon mode.
        bodyMesh = (SkinnedMesh) bodyWorld.find(121);
        primary = (AnimationController) bodyWorld.find(51);
        PolygonMode pm = (PolygonMode) bodyWorld.find(78);
        pm.setCulling(PolygonMode.CULL_BACK);
        pm.setShading(PolygonMode.SHADE_FLAT);
        pm.setPerspectiveCorrectionEnable(false);
        // The effects must load before the children are moved, because loadBloodEffects adds its
        // group to bodyWorld and that group then moves into bodyGroup with the rest.
        loadBloodEffects();

        // Child 0 is taken each time because removing it shifts the remaining children down, so
        // the loop moves every child.
        while (bodyWorld.getChildCount() > 0) {
            Node child = bodyWorld.getChild(0);
            bodyWorld.removeChild(child);
            bodyGroup.addChild(child);
        }

        // Only bodyGroup joins the canvas world; the emptied World goes to unloadGroup. bodyMesh
        // and primary stay reachable through the moved nodes.
        canvas.world.addChild(bodyGroup);
        bodyGroup = null;
        GameScreen.unloadGroup(bodyWorld);
        bodyWorld = null;
    }

    private void loadBloodEffects() {
        effectGroup = new Group();

        try {
            effectWorld = (World) Loader.load("/res/vikrams_actions/Vik_Spark_BH.m3g")[0];
        } catch (Exception e) {
            System.out.println("loadAgentVikramSparkBlood Exception: >>>. " + e);
        }

        try {
            // Both images share one try block, so a failure on the blood image also skips the
            // spark image.
            canvas.bloodImage = (Image2D) Loader.load("/res/vikrams_actions/Blood.png")[0];
            canvas.sparkImage = (Image2D) Loader.load("/res/vikrams_actions/ExtImage0.png")[0];
        } catch (Exception e) {
            System.out.println("loadAgentVikramSparkBlood Exception in image loading: >>>. " + e);
        }

        // A texture is built only if its image loaded, and the Image2D field is cleared once the
        // texture exists.
        if (canvas.sparkImage != null) {
            canvas.sparkTexture = new Texture2D(canvas.sparkImage);
            canvas.sparkImage = null;
            canvas.sparkTexture.setWrapping(Texture2D.WRAP_REPEAT, Texture2D.WRAP_REPEAT);
            canvas.sparkTexture.setBlending(Texture2D.FUNC_REPLACE);
            canvas.sparkTexture.setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_LINEAR);
        }

        if (canvas.bloodImage != null) {
            canvas.bloodTexture = new Texture2D(canvas.bloodImage);
            canvas.bloodImage = null;
            canvas.bloodTexture.setWrapping(Texture2D.WRAP_REPEAT, Texture2D.WRAP_REPEAT);
            canvas.bloodTexture.setBlending(Texture2D.FUNC_REPLACE);
            canvas.bloodTexture.setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_LINEAR);
        }

        CompositingMode cm = new CompositingMode();
        cm.setBlending(CompositingMode.ALPHA_ADD);
        canvas.fireAppearance.setCompositingMode(cm);
        effectRoot = (Group) effectWorld.find(84);
        secondary = (AnimationController) effectWorld.find(30);
        // The fire mesh starts hidden; update itself only sets canvas.fireMode and fireActive.
        canvas.fireMesh = (Mesh) effectWorld.find(101);
        canvas.fireMesh.setRenderingEnable(false);

        while (effectWorld.getChildCount() > 0) {
            Node child = effectWorld.getChild(0);
            effectWorld.removeChild(child);
            effectGroup.addChild(child);
        }

        bodyWorld.addChild(effectGroup);
        effectGroup = null;
        GameScreen.unloadGroup(effectWorld);
        effectWorld = null;
    }

    // base stats of this actor
    private void initTuning() {
        // facingCosine 0.9396 is the cone that canReachTarget tests. reach 1000 and defenceRange
        // 200 become the ranges of the attack and defence events, and damage 20 is halved for key
        // 64.
        tuning = new Tuning();
        tuning.forwardSpeed = 1.5F;
        tuning.backSpeed = 0.21F;
        tuning.z = 0.6F;
        tuning.rotX = 0.0F;
        tuning.rotY = 0.18F;
        tuning.flags = 15;
        tuning.maxHp = 100;
        tuning.hp = tuning.maxHp;
        tuning.damage = 20;
        tuning.viewCosine = 0.0F;
        tuning.viewRange = 6000.0F;
        tuning.chaseRange = 0.0F;
        tuning.reach = 1000.0F;
        tuning.advanceChance = 0;
        tuning.meleeChance = 0;
        tuning.facingCosine = 0.9396F;
        tuning.defenceRange = 200.0F;
        tuning.idleLoops = 1;
    }
}
