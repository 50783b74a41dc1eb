/*
 * Drives a computer-controlled fighter by turning events from an event engine into
 * motion-controller commands. The constructor loads a skinned model and shadow sprite into the
 * shared world, registers the body with the engine, then builds tuning and slot tables. onEvent
 * keeps the highest-priority event received so far, with ties going to the newer one. Each update
 * reads that event and chooses an approach, retreat, melee, defence, hit reaction or death, then
 * clears the event's key and priority. startAction, stopAction and repeatAction queue this agent's
 * own events through queueAction. queueAction records the latest one as currentAction, and update
 * checks its key and timing to settle blocks and hits.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.SkinnedMesh;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

public final class ShakaalAgent extends Actor {
    /**
     * Subtracted from a clip's length when scheduling the follow-up; a clip length of 1000
     * schedules at 834.
     */
    public long followUpLead = 166L;
    public boolean[] clipEnabled;
    public byte[] clipWeights;
    public boolean[] commandEnabled;
    public int[] clipPriorities;
    /**
     * Key re-queued by repeatAction; startAction sets it to 128 or 64. Before that it is 0, which
     * queueAction ignores through its default branch.
     */
    public int pendingAction;
    public GameScreen canvas;
    /**
     * Bit field: update clears value 2, and any of the bits in mask 22 (2, 4, 16) blocks
     * advancing; stopAction(2) clears the same three bits.
     */
    public short stateFlags = 0;

    /**
     * Order matters. loadModel must run before initTables, because initTuning creates tuning.
     * MotionController reads tuning.idleLoops, so it is built after both.
     */
    public ShakaalAgent(GameScreen canvas, Vector3 spawnPos, Vector3 facing, SoundManager soundManager) {
        // These tables are indexed by slot 0..22 and must each hold 23 entries, the range
        // initTables copies. commandEnabled holds 13, matching its 0..12 loop.
        this.clipEnabled = new boolean[]{false, true, true, true, true, true, true, true, true, true, true, false, false, false, true, true, true, true, false, true, true, false, false};
        this.clipWeights = new byte[]{0, 7, 7, 7, 7, 4, 2, 2, 4, 2, 2, 0, 0, 0, 4, 2, 4, 2, 0, 6, 6, 0, 0};
        this.commandEnabled = new boolean[]{false, true, true, true, true, true, false, true, true, false, true, true, true};
        this.clipPriorities = new int[]{1, 1, 1, 3, 3, 4, 5, 5, 4, 5, 5, 1, 1, 1, 4, 5, 4, 5, 1, 5, 5, 1, 5};
        this.soundManager = soundManager;
        this.canvas = canvas;
        this.mask = 244;
        this.loadModel(spawnPos);
        // serviceRepaints blocks until the pending repaint is drawn, so the loading screen shows
        // progress between the two slow steps.
        canvas.loadProgress++;
        canvas.repaint();
        canvas.serviceRepaints();
        this.initTables();
        super.engine = EventEngine.getInstance();
        super.engine.addBody(this);
        // A priority-0 action exists so update can read currentAction's key and timing before this
        // agent has queued anything.
        this.currentAction = new PendingEvent();
        this.currentAction.priority = 0;
        this.controller = new MotionController(canvas, canvas.fighterType, this, this.tuning.idleLoops);
        canvas.loadProgress++;
        canvas.repaint();
        canvas.serviceRepaints();
        // setHeading calls controller.turnFor, so positioning and heading must follow the
        // controller's construction.
        this.setPosition(spawnPos);
        this.setHeading(facing);
    }

    /**
     * Command 11 is also the id that stopAction handles by clearing alive and queuing the key 256
     * event.
     */
    private void startDeath() {
        this.controller.start(11, null, null);
    }

    /**
     * Consumes the single pending event left by onEvent. Its key and priority are zeroed
     * at the end so any new event can replace it next frame.
     */
    public final void update() {
        // Only key and priority are zeroed after each update, so the opponent is taken from the
        // last copied event's owner even on frames with no new event; key 0 matches no case.
        this.opponent = this.pendingEvent.owner;
        Vector3 targetPos = this.opponent.getPosition();
        boolean blocked = false;
        switch (this.pendingEvent.key) {
            case 4:
                this.position = this.getPosition();
                Vector3 direction = Vector3.subtract(targetPos, this.position);
                // Too close is half of reach or less. With reach 1000 that is 500 units or less,
                // and the agent backs off a full reach away from the target.
                if (direction.length() <= this.tuning.reach - this.tuning.reach / 2.0F) {
                    Vector3 pos = new Vector3();
                    Vector3 dirN = Vector3.normalized(direction);
                    // Retreat point: a full reach back along the line to the target. Agent at
                    // origin, target at (400,0,0): distance 400 ≤ 500, so it backs to (-1000,0,0),
                    // 1400 from the target.
                    pos.x = this.position.x - this.tuning.reach * dirN.x;
                    pos.y = this.position.y - this.tuning.reach * dirN.y;
                    pos.z = this.position.z - this.tuning.reach * dirN.z;
                    Vector3 diff = Vector3.subtract(targetPos, pos);
                    Vector3 facingDir = Vector3.normalized(diff);
                    this.controller.tracking = false;
                    this.controller.start(3, pos, facingDir);
                    break;
                }

                // & -3 clears the value-2 bit when the event's source lies within the narrow view
                // cone.
                if (this.isInFront(this.pendingEvent.position) && isFlag2Set()) {
                    stateFlags = (short)(stateFlags & -3);
                }

                // Melee is tried before advancing; on success commands 4 and 5 are each chosen
                // about half the time.
                if (this.tryMelee(targetPos)) {
                    if (new Random().nextInt(2) == 0) {
                        this.controller.start(4, null, null);
                    } else {
                        this.controller.start(5, null, null);
                    }
                } else if ((this.stateFlags & 22) == 0 && this.tryAdvance(targetPos)) {
                    // Move to a point at attack distance in front of the target
                    Vector3 dest = new Vector3();
                    Vector3 dirN = Vector3.normalized(direction);
                    // Agent at origin, target at (5000,0,0): dirN (1,0,0) gives dest (4000,0,0),
                    // one reach short of the target, faced along dirN.
                    dest.x = targetPos.x - dirN.x * this.tuning.reach;
                    dest.y = targetPos.y - dirN.y * this.tuning.reach;
                    dest.z = targetPos.z - dirN.z * this.tuning.reach;
                    this.controller.tracking = true;
                    this.controller.start(2, dest, dirN);
                }
                break;
            // An attack starting near (key 16) is met with a defence when tryDefence passes. One of
            // two defences is picked at random.
            case 16:
                if (this.tryDefence(targetPos)) {
                    if (new Random().nextInt(2) == 0) {
                        this.controller.start(7, null, null);
                    } else {
                        this.controller.start(8, null, null);
                    }

                    // A successful defence sets the canvas fire mode to 1 and raises fireActive;
                    // the key 128 paths use mode 2.
                    this.canvas.fireMode = 1;
                    this.canvas.fireActive = true;
                }
                break;
            // The back-off tests the target's distance from this agent.
            case 64:
                // With reach 1000 the agent retreats when the target is within 750 units.
                if (Vector3.subtract(targetPos, this.getPosition()).length() <= this.tuning.reach * 3.0F / 4.0F) {
                    this.controller.tracking = false;
                    this.controller.start(3, null, null);
                } else if (!this.currentAction.isDue(this.canvas.elapsedTime) && (this.currentAction.key == 128 || this.currentAction.key == 16)) {
                    this.controller.applyAction(this.controller.requestedClip);
                    // pendingEvent.damage carries the damage amount. For key 128 events it is
                    // tuning.damage, which is 25.
                    this.tuning.hp -= this.pendingEvent.damage;
                    this.dirty = true;
                    if (this.tuning.hp < 0) {
                        this.tuning.hp = 0;
                    }

                    this.controller.start(10, null, null);
                    this.canvas.fireMode = 1;
                    this.canvas.fireActive = true;
                }
                break;
            case 128:
                // A block needs all of these: own action not yet due, its key 128, 64 or 32, and
                // each fighter within the other's facing cone.
                if (!this.currentAction.isDue(this.canvas.elapsedTime) && (this.currentAction.key == 128 || this.currentAction.key == 64 || this.currentAction.key == 32) && this.canReachTarget(targetPos) && this.opponent.canReachTarget(this.getPosition())) {
                    blocked = true;
                }

                if (blocked) {
                    // Only a clash with this agent's own key 128 replays the clip and flashes fire
                    // mode 2; key 64 or 32 blocks absorb the hit with no effect.
                    if (this.currentAction.key == 128) {
                        this.controller.applyAction(this.controller.requestedClip);
                        this.canvas.fireMode = 2;
                        this.canvas.fireActive = true;
                    }
                } else if (this.opponent.canReachTarget(this.getPosition())) {
                    this.canvas.fireMode = 2;
                    this.canvas.fireActive = true;
                    this.tuning.hp -= this.pendingEvent.damage;
                    this.dirty = true;
                    if (this.tuning.hp < 0) {
                        this.tuning.hp = 0;
                    }

                    this.controller.start(10, null, null);
                }
        }

        // Death check runs after any damage above. It plays command 11 through startDeath.
        if (this.tuning.hp <= 0) {
            // Runs on every update in which hp is zero or less, whatever key arrived.
            this.startDeath();
        }

        // With priority 0, onEvent's >= test accepts any next event.
        this.pendingEvent.key = 0;
        this.pendingEvent.priority = 0;
    }

    public final void syncPosition() {
        // The controller is resynced first so the cached position is read after it.
        this.controller.resync();
        this.position = this.getPosition();
    }

    /**
     * Respawn restores full hp from tuning.maxHp and re-registers the body. It then walks 1500
     * units along offset. A copy of offset is scaled, so the caller's vector stays as it was.
     */
    public final void spawnAt(Vector3 spawnPos, Vector3 offset) {
        // Position, heading and shadow move first. The controller is then reset to clip and
        // command 1 with its idle loops restored, and hp is refilled before re-registering.
        this.dirty = true;
        this.position = spawnPos;
        this.setPosition(spawnPos);
        this.setHeading(offset);
        // The shadow keeps a fixed height of 850, as in createShadow, and only follows x and z.
        this.shadow.setTranslation(spawnPos.x, 850.0F, spawnPos.z);
        this.controller.requestedClip = 1;
        this.controller.command = 1;
        this.controller.currentClip = 1;
        this.controller.idleLoopsLeft = this.controller.idleLoops;
        this.tuning.hp = this.tuning.maxHp;
        super.engine.addBody(this);
        offset = new Vector3(offset.x, offset.y, offset.z);
        offset.x *= 1500.0F;
        offset.y *= 1500.0F;
        offset.z *= 1500.0F;
        // Spawn (0,0,0) with offset (0,0,1) gives destination (0,0,1500); the 1500 distance holds
        // only for a unit-length offset.
        Vector3 destination = Vector3.add(spawnPos, offset);
        this.controller.tracking = true;
        // Tracking movement to the destination with a null facing argument.
        this.controller.start(2, destination, null);
    }

    private boolean isFlag2Set() {
        if ((this.stateFlags & 2) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Succeeds when the random roll in 0..99 is at most tuning.meleeChance, the target is
     * facing-visible, and the distance is within the outer quarter of melee range. With reach 1000
     * that is 750 to 1000 units.
     */
    private boolean tryMelee(Vector3 targetPos) {
        // nextInt(100) returns 0..99 and the test is <=, so meleeChance 75 passes 76 rolls in 100
        // and 90 passes 91.
        if (new Random().nextInt(100) <= this.tuning.meleeChance) {
            float dist = Vector3.subtract(targetPos, this.getPosition()).length();
            if (dist <= this.tuning.reach) {
                // The lower bound is strict: exactly 750 fails and exactly 1000 passes.
                if (dist > this.tuning.reach - this.tuning.reach / 4.0F) {
                    if (this.canReachTarget(targetPos)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Uses the same roll gate as melee, but with any distance up to reach.
     */
    private boolean tryDefence(Vector3 targetPos) {
        if (new Random().nextInt(100) <= this.tuning.meleeChance) {
            Vector3 ownPos = this.getPosition();
            // Distance is measured to the opponent's own position, while the facing test uses the
            // targetPos argument; update passes the opponent's position for both.
            Vector3 toTarget = Vector3.subtract(this.opponent.getPosition(), ownPos);
            if (toTarget.length() <= this.tuning.reach) {
                if (this.canReachTarget(targetPos)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The roll gate uses tuning.advanceChance. The distance must lie between reach and chaseRange, which is
     * 1000 to 10000 by default.
     */
    private boolean tryAdvance(Vector3 targetPos) {
        // advanceChance 80 passes 81 of 100 rolls.
        if (new Random().nextInt(100) <= this.tuning.advanceChance) {
            float dist = Vector3.subtract(targetPos, this.getPosition()).length();
            // Both ends are inclusive. At exactly reach the melee test in update runs first.
            if (dist <= this.tuning.chaseRange && dist >= this.tuning.reach) {
                return true;
            }
        }

        return false;
    }

    /**
     * The view test uses range viewRange (8000) and the cosine threshold viewCosine. 0.9848 is about cos
     * 10 degrees.
     */
    private boolean isInFront(Vector3 targetPos) {
        // The cone is measured against getFacing, the model's local Z axis in world space.
        Vector3 toTarget = Vector3.subtract(targetPos, this.getPosition());
        if (toTarget.length() <= this.tuning.viewRange) {
            Vector3 forward = this.getFacing();
            if (Vector3.dot(Vector3.normalized(toTarget), forward) >= this.tuning.viewCosine) {
                return true;
            }
        }

        return false;
    }

    /**
     * frameLength minus followUpLead starts the animation 166 ms before its end. Unmatched ids do
     * nothing.
     */
    public final void startAction(int enumId) {
        // Ids 4 to 6 queue key 16 and 7 to 9 queue key 32. The follow-up is scheduled from the
        // current clip's length in the animation table, found under the "shakal" entry.
        switch (enumId) {
            case 4:
            case 5:
            case 6:
                this.queueAction(16);
                long frameLength = this.canvas.animationTable.clipLengths[this.canvas.animationTable.findActionIndex(this.controller.currentClip, "shakal")];
                // A clip length of 900 schedules at 734, followUpLead before its end.
                this.controller.scheduleAt(frameLength - this.followUpLead);
                // This stores the key that repeatAction re-queues later. It differs from the
                // queued key, so 16 maps to 128 and 32 maps to 64.
                this.pendingAction = 128;
                break;
            case 7:
            case 8:
            case 9:
                this.queueAction(32);
                frameLength = this.canvas.animationTable.clipLengths[this.canvas.animationTable.findActionIndex(this.controller.currentClip, "shakal")];
                this.controller.scheduleAt(frameLength - this.followUpLead);
                this.pendingAction = 64;
        }

    }

    public final void stopAction(int eventId) {
        switch (eventId) {
            case 2:
                // -23 is the complement of 22, clearing the same bits that block advancing in
                // update.
                this.stateFlags = (short)(this.stateFlags & -23);
                break;
            case 11:
                // Key 256 has the highest priority (100) and a range of 30000.
                this.alive = false;
                this.queueAction(256);
        }

    }

    public final void repeatAction() {
        // Re-queues the key startAction stored: 128 after an attack start, 64 after a defence
        // start.
        this.queueAction(this.pendingAction);
    }

    /**
     * Builds the event, enqueues a copy, and keeps that copy as this.currentAction. Unknown types return
     * without queuing anything.
     */
    private void queueAction(int type) {
        // Only ev's key, position, range, limit, tracking, damage and priority reach the queued
        // copy; its timestamp is taken from elapsedTime again.
        PendingEvent ev = new PendingEvent();
        ev.key = type;
        ev.owner = this;
        ev.position = this.getPosition();
        ev.timestamp = this.canvas.elapsedTime;
        switch (type) {
            case 4:
                ev.tracking = true;
                // Priorities rise 60 (4), 70 (32, 64), 80 (16), 90 (128) and 100 (256), so onEvent
                // on a receiver lets a higher key displace a lower one.
                ev.priority = 60;
                ev.limit = 0L;
                ev.range = this.tuning.viewRange;
                ev.damage = 0;
                break;
            case 16:
                ev.tracking = false;
                ev.priority = 80;
                // With elapsedTime 5000 and clipLength 600, limit is 5600 here and 6200 for keys
                // 64 and 128.
                ev.limit = this.canvas.elapsedTime + this.controller.animation.clipLength;
                ev.range = this.tuning.reach;
                ev.damage = 0;
                break;
            case 32:
                ev.tracking = false;
                ev.priority = 70;
                ev.limit = this.canvas.elapsedTime + this.controller.animation.clipLength;
                ev.range = this.tuning.reach;
                ev.damage = 0;
                break;
            case 64:
                // Queuing a 64 also cuts the running clip short.
                this.controller.applyAction(this.controller.requestedClip);
                ev.tracking = false;
                ev.priority = 70;
                ev.limit = this.canvas.elapsedTime + this.controller.animation.clipLength * 2;
                ev.range = this.tuning.reach;
                ev.damage = 0;
                break;
            case 128:
                ev.tracking = false;
                ev.priority = 90;
                ev.limit = this.canvas.elapsedTime + this.controller.animation.clipLength * 2;
                ev.range = this.tuning.reach;
                // Key 128 is the only type carrying damage, 25 from tuning.
                ev.damage = this.tuning.damage;
                break;
            case 256:
                ev.tracking = false;
                ev.priority = 100;
                ev.limit = 0L;
                ev.range = 30000.0F;
                ev.damage = 0;
                break;
            default:
                return;
        }

        // The copy names this agent as owner, which a receiving agent's update takes as its
        // opponent.
        PendingEvent ev2 = new PendingEvent(ev.key, ev.position, ev.range, this.canvas.elapsedTime, ev.limit, ev.tracking, ev.damage, ev.priority, this);
        super.engine.enqueue(ev2);
        // currentAction is replaced by every queued event, including keys 4 and 256.
        this.currentAction = ev2;
    }

    private void loadModel(Vector3 spawnPos) {
        this.bodyGroup = new Group();

        try {
            this.bodyWorld = (World)Loader.load("/res/ai_actions/Shakaal.m3g")[0];
        } catch (Exception e) {
            System.out.println("loadAgentShakaal Exception: >>>. " + e);
        }

        // Nodes are looked up by their user IDs in the loaded file.
        this.bodyMesh = (SkinnedMesh)this.bodyWorld.find(126);
        this.primary = (AnimationController)this.bodyWorld.find(54);
        PolygonMode mode = (PolygonMode)this.bodyWorld.find(81);
        // Changes the looked-up PolygonMode: back faces culled, flat shading, no perspective
        // correction.
        mode.setCulling(PolygonMode.CULL_BACK);
        mode.setShading(PolygonMode.SHADE_FLAT);
        mode.setPerspectiveCorrectionEnable(false);

        // Move the loaded nodes into this agent's own group inside the scene
        while(this.bodyWorld.getChildCount() > 0) {
            Node child = this.bodyWorld.getChild(0);
            this.bodyWorld.removeChild(child);
            this.bodyGroup.addChild(child);
        }

        this.canvas.world.addChild(this.bodyGroup);
        // The group remains reachable through canvas.world; only this field's reference is
        // dropped.
        this.bodyGroup = null;
        GameScreen.unloadGroup(this.bodyWorld);
        this.bodyWorld = null;
        this.createShadow(spawnPos);
    }

    public final Vector3 getPosition() {
        float[] translation = new float[3];
        // Reads only the mesh's own translation component, not the composite with any parent
        // transforms.
        this.bodyMesh.getTranslation(translation);
        return new Vector3(translation);
    }

    private Vector3 getFacing() {
        Transform transform = new Transform();
        this.bodyMesh.getCompositeTransform(transform);
        float[] values = new float[16];
        transform.get(values);
        Vector3 forward = new Vector3();
        // Row-major entries 2, 6 and 10 are the third column of the composite, the model's local Z
        // axis in world space.
        forward.x = values[2];
        forward.y = values[6];
        forward.z = values[10];
        return forward;
    }

    public final boolean onEvent(PendingEvent newEvent) {
        // >= lets an equal-priority event replace the held one. Fields are copied into this
        // agent's own pendingEvent object rather than keeping the sender's reference, and true is
        // returned whether or not it was taken.
        if (newEvent.priority >= this.pendingEvent.priority) {
            this.pendingEvent.timestamp = newEvent.timestamp;
            this.pendingEvent.limit = newEvent.limit;
            this.pendingEvent.tracking = newEvent.tracking;
            this.pendingEvent.next = newEvent.next;
            this.pendingEvent.position = newEvent.position;
            this.pendingEvent.priority = newEvent.priority;
            this.pendingEvent.range = newEvent.range;
            this.pendingEvent.owner = newEvent.owner;
            this.pendingEvent.damage = newEvent.damage;
            this.pendingEvent.sequence = newEvent.sequence;
            this.pendingEvent.key = newEvent.key;
        }

        return true;
    }

    /**
     * The cosine threshold facingCosine of 0.866 gives about a 30 degree half-angle.
     */
    public final boolean canReachTarget(Vector3 targetPos) {
        Vector3 toTarget = Vector3.subtract(targetPos, this.getPosition());
        Vector3 toTargetN = Vector3.normalized(toTarget);
        Vector3 forward = this.getFacing();
        // A pure facing test with no distance limit: a target 45 degrees off gives dot ≈ 0.707 <
        // 0.866 and fails, while 20 degrees off gives ≈ 0.940 and passes.
        if (Vector3.dot(toTargetN, forward) >= this.tuning.facingCosine) {
            return true;
        } else {
            return false;
        }
    }

    private void setPosition(Vector3 headPosPivot) {
        this.bodyMesh.setTranslation(headPosPivot.x, headPosPivot.y, headPosPivot.z);
    }

    private void setHeading(Vector3 dirToPivot) {
        Vector3 axisZ = new Vector3();
        Vector3 axisX = new Vector3();
        axisX.x = 1.0F;
        axisX.y = 0.0F;
        axisX.z = 0.0F;
        axisZ.x = 0.0F;
        axisZ.y = 0.0F;
        axisZ.z = 1.0F;
        // The yaw magnitude is whatever turnFor returns for the cosine to +Z; the cosine to +X
        // only supplies the sign.
        float toZ = MotionController.cosineBetween(axisZ, dirToPivot);
        float toX = MotionController.cosineBetween(axisX, dirToPivot);
        float yaw = this.controller.turnFor(toZ);
        // A direction on the -X side flips the yaw; (-1,0,0) gives toZ 0 and toX -1, so the yaw is
        // the negated turnFor(0).
        if (toX < 0.0F) {
            yaw = -yaw;
        }

        // Rotates about the world Y axis only, leaving the model upright.
        this.bodyMesh.setOrientation(yaw, 0.0F, 1.0F, 0.0F);
    }

    /**
     * Assumes clipSlots holds at least 23 entries and hasCommand at least 13. Source arrays are
     * nulled to free memory.
     */
    private void initTables() {
        // tuning is created here, before the slot tables are copied.
        this.initTuning();

        for(int i = 0; i <= 22; ++i) {
            this.clipSlots[i] = new ActionSlot();
            this.clipSlots[i].enabled = this.clipEnabled[i];
            this.clipSlots[i].priority = this.clipPriorities[i];
            this.clipSlots[i].weight = this.clipWeights[i];
        }

        // After this the constructor tables are null, so a second call to initTables would fail on
        // them.
        this.clipEnabled = null;
        this.clipPriorities = null;
        this.clipWeights = null;

        for(int i = 0; i <= 12; ++i) {
            this.hasCommand[i] = this.commandEnabled[i];
        }

        this.commandEnabled = null;
    }

    private void createShadow(Vector3 position) {
        try {
            this.shadowImage = Image.createImage("/res/ai_actions/Green1.png");
        } catch (Exception e) {
            System.out.println("Exception : " + e);
        }

        CompositingMode compositing = new CompositingMode();
        // Alpha blending lets the sprite image's transparent pixels show the scene behind it.
        compositing.setBlending(CompositingMode.ALPHA);
        Appearance appearance = new Appearance();
        appearance.setCompositingMode(compositing);
        // The sprite is created hidden.
        this.shadow = new Sprite3D(false, new Image2D(Image2D.RGBA, this.shadowImage), appearance);
        this.shadow.setTranslation(position.x, 850.0F, position.z);
        this.canvas.world.addChild(this.shadow);
        // Rendering is disabled here; spawnAt moves the shadow but does not enable it.
        this.shadow.setRenderingEnable(false);
        this.shadowImage = null;
    }

    private void initTuning() {
        this.tuning = new Tuning();
        this.tuning.forwardSpeed = 0.2F;
        this.tuning.backSpeed = 0.2F;
        this.tuning.z = 0.0F;
        this.tuning.rotX = 0.0F;
        this.tuning.rotY = 0.5F;
        this.tuning.flags = 10;
        this.tuning.maxHp = 100;
        this.tuning.hp = this.tuning.maxHp;
        this.tuning.damage = 25;
        this.tuning.viewCosine = 0.9848F;
        this.tuning.viewRange = 8000.0F;
        this.tuning.chaseRange = 10000.0F;
        this.tuning.reach = 1000.0F;
        this.tuning.facingCosine = 0.866F;
        this.tuning.defenceRange = 350.0F;
        this.tuning.idleLoops = 1;
        // Higher difficulty values raise the roll thresholds, making advances and melee attempts
        // more likely.
        if (this.canvas.difficulty == 11) {
            this.tuning.advanceChance = 90;
            this.tuning.meleeChance = 90;
        } else if (this.canvas.difficulty == 10) {
            this.tuning.advanceChance = 85;
            this.tuning.meleeChance = 80;
        } else {
            this.tuning.advanceChance = 80;
            this.tuning.meleeChance = 75;
        }

    }
}
