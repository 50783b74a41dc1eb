import javax.microedition.m3g.Transform;

/**
 * Runs one fighter's commands: 1 idle, 2 walk forward, 3 walk back, 4 to 6 three attacks, 7 to 9
 * three defences, 10 injury, 11 death. A command plays its clips through the AnimationPlayer: an
 * attack's start clip, then its complete clip when the start runs out, or its return clip when
 * applyAction cuts it short; a defence's start clip, then its complete clip. The fighter hears of a
 * command through startAction when it starts and stopAction when its clips are over, and the
 * controller then goes back to idle. resync() is the per-frame step: it plays a clip asked for by
 * requestedClip, ticks the AnimationPlayer and moves a walking fighter.
 */
public final class MotionController {

    /** The start clip of each command, as AnimationPlayer.playAction numbers the clips. */
    private static final byte[] START_CLIPS = {0, 1, 3, 4, 5, 8, 11, 14, 16, 18, 19, 20};

    /** How far from its centre a fighter stops at a wall. */
    private static final float RADIUS = 100.0F;

    private final GameScreen game;

    /** The actor driven; the AnimationPlayer plays on its primary and secondary tracks. */
    public Actor actor;

    /** The fighter's type (1 Player, 2 Walker, 3 SoldierAgent, 4 ShakaalAgent), the clip group. */
    public byte fighterType;

    public AnimationPlayer animation;

    /** While walking to a target, the fighter turns toward it rather than toward facing. */
    public boolean tracking;

    /** The clip asked for; resync plays it when it differs from the clip playing. */
    public int requestedClip = 1;

    /** The command running. */
    public int command = 1;

    /** The clip playing. */
    public byte currentClip = 1;

    /** Idle loops left before the second idle clip plays. */
    public int idleLoopsLeft;
    public int idleLoops;

    private Vector3 target;
    private Vector3 facing;

    public MotionController(GameScreen game, int type, Actor actor, byte idleLoops) {
        this.game = game;
        this.actor = actor;
        this.fighterType = (byte) type;
        this.idleLoops = idleLoops;
        this.idleLoopsLeft = idleLoops;
        this.animation = new AnimationPlayer(game, this);
    }

    /**
     * Starts a command, unless the fighter lacks it or its first clip is no harder to cut short
     * than the clip playing; injury and death follow the same rule. An injury keeps the fighter out
     * of the engine's updates for the length of its clip. An enemy copies each event it is handed,
     * so a hit whose injury cannot cut the clip playing keeps it out for that clip too, and at
     * least until the hit's event expires, so that one hit lands once; the player takes each event
     * out of the engine itself. The player's commands given no facing turn it toward the enemy it
     * fights, but for a walk to a target while tracking.
     */
    public void start(int command, Vector3 target, Vector3 facing) {
        int clip = START_CLIPS[command];
        if (!this.actor.hasCommand[command] || !this.actor.clipSlots[clip].enabled) {
            return;
        }
        if (this.actor.clipSlots[clip].priority <= this.actor.clipSlots[this.currentClip].priority) {
            if (command == 10 && this.fighterType != 1) {
                this.actor.nextTime = Math.max(this.animation.startTick + this.animation.clipLength, this.actor.pendingEvent.limit);
            }
            return;
        }
        if (facing == null && this.fighterType == 1 && !(this.tracking && target != null)) {
            Actor enemy = this.actor.opponent != null ? this.actor.opponent : this.game.levelSession.frontActor;
            facing = Vector3.subtract(enemy.getPosition(), this.actor.getPosition());
            facing.y = 0.0F;
        }
        this.command = command;
        this.target = target;
        this.facing = facing;
        turnTo(facing);
        this.animation.pendingEnd = -1;
        play(clip);
        if (command == 10) {
            this.actor.nextTime = this.game.elapsedTime + this.animation.clipLength;
        }
        this.actor.startAction(command);
    }

    /**
     * Cuts a running attack or defence short: its start clip gives way to the clip that follows it,
     * and the follow-up scheduled for it is dropped.
     */
    public void applyAction(int clip) {
        int next = followingClip(clip, true);
        if (clip == this.currentClip && next != 0) {
            this.animation.pendingEnd = -1;
            play(next);
        }
    }

    /**
     * The follow-up of the running command fires this long after its clip started.
     */
    public void scheduleAt(long delay) {
        this.animation.pendingEnd = delay;
    }

    public void resync() {
        if (this.requestedClip != this.currentClip) {
            play(this.requestedClip);
        }
        this.animation.tick();
        if (this.command == 2 || this.command == 3) {
            walk();
        }
    }

    /**
     * Called once when the scheduled time has passed: the fighter sends its follow-up event.
     */
    public void finish() {
        this.actor.repeatAction();
    }

    /**
     * Called while the clip playing is over: a start clip gives way to its complete clip, a walk to
     * a target goes on, and any other command ends.
     */
    public void advance() {
        int next = followingClip(this.currentClip, false);
        if (next != 0) {
            play(next);
            return;
        }
        if (this.target != null && (this.command == 2 || this.command == 3)) {
            play(this.currentClip);
            return;
        }
        if (this.command != 1) {
            endCommand();
        }
        if (this.command == 1) {
            if (this.idleLoopsLeft-- > 0) {
                play(1);
            } else {
                this.idleLoopsLeft = this.idleLoops;
                play(2);
            }
        }
    }

    /**
     * The yaw in degrees, about +Y, that turns the body's facing (+Z at yaw 0) by the angle whose
     * cosine is given: the arc cosine, worked out by halving, since CLDC has no Math.acos.
     */
    public float turnFor(float cosine) {
        double low = 0.0;
        double high = Math.PI;
        for (int i = 0; i < 32; i++) {
            double middle = (low + high) / 2.0;
            if (Math.cos(middle) > cosine) {
                low = middle;
            } else {
                high = middle;
            }
        }
        return (float) Math.toDegrees(low);
    }

    /**
     * The cosine of the angle between the two directions.
     */
    public static float cosineBetween(Vector3 a, Vector3 b) {
        return Vector3.dot(a, b) / (a.length() * b.length());
    }

    private void play(int clip) {
        this.requestedClip = clip;
        this.currentClip = (byte) clip;
        this.animation.playAction(clip);
    }

    /**
     * The clip after an attack's or a defence's start clip: an attack's return clip when it is cut
     * short, its complete clip when it runs out; 0 for any other clip.
     */
    private static int followingClip(int clip, boolean cutShort) {
        if (clip == 5 || clip == 8 || clip == 11) {
            return cutShort ? clip + 1 : clip + 2;
        }
        return clip == 14 || clip == 16 ? clip + 1 : 0;
    }

    private void endCommand() {
        int command = this.command;
        this.command = 1;
        this.target = null;
        this.actor.stopAction(command);
    }

    /**
     * Moves the body this frame's share of the walk: toward the target, or along its facing (back
     * for command 3). A wall in the way ends the walk where it is; the step that reaches the target,
     * or passes it by less than a step, ends it too.
     */
    private void walk() {
        Vector3 position = this.actor.getPosition();
        Vector3 direction;
        float step = (this.command == 2 ? this.actor.tuning.forwardSpeed : this.actor.tuning.backSpeed) * this.game.frameDelta;
        boolean arrived = false;
        if (this.target != null) {
            direction = Vector3.subtract(this.target, position);
            direction.y = 0.0F;
            float distance = direction.length();
            arrived = distance <= step;
            direction = distance == 0.0F ? direction : Vector3.normalized(direction);
        } else {
            Transform transform = new Transform();
            this.actor.bodyMesh.getCompositeTransform(transform);
            float[] matrix = new float[16];
            transform.get(matrix);
            float sign = this.command == 2 ? 1.0F : -1.0F;
            direction = Vector3.normalized(new Vector3(sign * matrix[2], 0.0F, sign * matrix[10]));
        }
        Vector3 move = new Vector3(direction.x * step, 0.0F, direction.z * step);
        if (this.game.collider.sweepSphere(position, move, RADIUS, this.game.collider)) {
            endCommand();
            return;
        }
        this.actor.bodyMesh.setTranslation(position.x + move.x, position.y, position.z + move.z);
        turnTo(this.tracking && this.target != null ? direction : this.facing);
        if (arrived) {
            endCommand();
        }
    }

    /**
     * Turns the body, at once, so that its facing points along the direction, if one is given.
     */
    private void turnTo(Vector3 direction) {
        if (direction != null && direction.length() != 0.0F) {
            float yaw = turnFor(cosineBetween(new Vector3(0.0F, 0.0F, 1.0F), direction));
            if (cosineBetween(new Vector3(1.0F, 0.0F, 0.0F), direction) < 0.0F) {
                yaw = -yaw;
            }
            this.actor.bodyMesh.setOrientation(yaw, 0.0F, 1.0F, 0.0F);
        }
    }
}
