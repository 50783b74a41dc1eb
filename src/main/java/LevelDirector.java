/*
 * Runs one fighting level. It lays out spawn and exit points and builds the actors for game.level,
 * respawns them on timers, counts hits, kills and escapes, and moves the game on when the level's
 * targets are met. Engine events arrive through onEvent, which keeps the one with the highest
 * priority; syncPosition then applies it and marks its owner as retired, the next update removes
 * that body, and respawn timers count down from spawnIntervalMs. update switches to screen state
 * 17 when the player's hits reach the lives, and steers the player to a random exit once kills
 * plus escapes equal the targets.
 */
import java.util.Random;

public final class LevelDirector extends Actor {
    public GameScreen game;
    /**
     * Actors of the current stage: loadStage replaces them and clearStage sets them to null.
     */
    public Actor player;
    public Actor sideActor;
    public Actor frontActor;
    /**
     * The actor retired by the last syncPosition. update removes it from the engine and clears
     * this field.
     */
    public Actor retired;
    /**
     * Counted as a kill like frontActor and included in the spawn clearance. This class itself
     * only ever clears it.
     */
    public Actor pending;
    /**
     * Where the front actor stood just before it respawned; update places the mesh it shows there.
     */
    public Vector3 fallPoint;
    public int stage;
    /**
     * Tuning defaults: maxKills is the stage 0 kill target, the levelOne and levelTwo pairs are
     * the kill and escape targets of stages 1 and 2, and minSpawnCount is the number of kills
     * stage 1 needs before its side actor may appear.
     */
    public byte startLives = 3;
    public byte maxKills = 10;
    public byte levelOneKills = 7;
    public byte levelOneEscapes = 3;
    public byte levelTwoKills = 7;
    public byte levelTwoEscapes = 1;
    public byte minSpawnCount = 3;
    /**
     * Respawn delay given to each retired actor; the mesh shown after a front respawn stays up for
     * ten times this.
     */
    public long spawnIntervalMs = 3000L;
    /**
     * Set when the targets are met. From then on update returns from the transition block on every
     * frame, so the stage 2, side actor, front actor and mesh timer steps after it stop running.
     */
    public boolean inTransition;
    public boolean waiting;
    public byte exitIndex;
    /**
     * Counts down by frameDelta while waiting is true, and at zero or below the screen state
     * becomes 18.
     */
    public int waitTimer;
    public byte lives;
    /**
     * hitCount grows by one for each retiring event owned by the player and is compared with
     * lives; nothing in this class lowers it.
     */
    public byte hitCount;
    public byte killTarget;
    public byte escapeTarget;
    /**
     * kills and escapes count retired front and side actors. Together with killTarget and
     * escapeTarget they decide respawns and the end of the stage.
     */
    public byte kills;
    public byte escapes;
    public boolean sideActorAwake = false;
    public PathPoints exitPath = null;
    public PathPoints frontSpawnPath = null;
    public PathPoints sideSpawnPath = null;
    public PathPoints playerSpawnPath = null;
    public Random random = null;

    public LevelDirector(GameScreen game, EventEngine engine, int level, SoundManager soundManager) {
        this.soundManager = soundManager;
        this.game = game;
        super.engine = engine;
        this.stage = level;
        this.random = new Random();
        // The four PathPoints objects are created once; loadStage and clearStage only replace
        // their contents.
        this.exitPath = new PathPoints();
        this.frontSpawnPath = new PathPoints();
        this.sideSpawnPath = new PathPoints();
        this.playerSpawnPath = new PathPoints();
        this.reset();
    }

    public final void reset() {
        super.engine.addBody(this);
        // Hit events whose key is 256 are the ones syncPosition acts on; any other key is dropped
        // when the pending hit is cleared.
        this.mask = 256;
        this.pendingEvent.key = 0;
        this.pendingEvent.priority = 0;
        // lives is restored to startLives, while hitCount is left as it is.
        this.lives = this.startLives;
    }

    public final void update() {
        // An actor retired by syncPosition in the previous frame leaves the world at the start of
        // this update.
        if (this.retired != null) {
            super.engine.removeBody(this.retired);
            this.retired = null;
        }

        byte index;
        if (this.player != null) {
            if (this.player.active) {
                this.player.update();
            } else if (this.hitCount < this.lives) {
                this.player.timer -= this.game.frameDelta;
                if (this.player.timer < 0L) {
                    index = this.pickSpawnIndex(this.playerSpawnPath);
                    this.player.spawnAt(this.playerSpawnPath.points[index], this.playerSpawnPath.normals[index]);
                    this.player.active = true;
                    this.game.controlsEnabled = true;
                    this.game.cameraState = 0;
                }
            } else {
                // Once hits reach lives the player never respawns, and these steps repeat on every
                // later update while it stays inactive.
                this.game.loadMenuImages();
                this.game.disableControls();
                this.game.screenState = 17;
            }
        }

        // Only the stage 2 exit arrival below starts the wait. This check runs before the
        // transition block, so it keeps counting on the frames that return early there.
        if (this.waiting) {
            this.waitTimer = (int)(this.waitTimer - this.game.frameDelta);
            if (this.waitTimer <= 0) {
                this.waiting = false;
                this.game.loadMenuImages();
                this.game.disableControls();
                this.game.screenState = 18;
            }
        }

        if (this.inTransition) {
            // Within 75 units of the chosen exit the player has arrived; otherwise the controller
            // is steered toward the exit again on this frame.
            Vector3 delta = Vector3.subtract(this.player.position, this.exitPath.points[this.exitIndex]);
            if (delta.length() < 75.0F) {
                // Stage 2 does not load another level: the special action plays once, with
                // cameraState set to 2 so that it does not repeat, and then the wait timer runs.
                if (this.stage == 2 && this.game.cameraState != 2) {
                    this.player.controller.requestedClip = 21;
                    this.game.cameraState = 2;
                    this.waiting = true;
                    this.waitTimer = 9000;
                    return;
                }

                // Stages 0 and 1 move to the next level when the player reaches the exit. The
                // level number is also stored in the game's slot for pendingCount.
                if (this.stage < 2) {
                    this.pendingEvent.key = 0;
                    this.pendingEvent.priority = 0;
                    this.game.level = this.stage + 1;
                    this.game.slotLevels[this.game.pendingCount] = this.stage + 1;
                    this.game.unloadLevel();
                    this.game.loadLevel();
                    return;
                }
            } else {
                this.player.controller.tracking = true;
                this.player.controller.start(2, this.exitPath.points[this.exitIndex], null);
            }

            // After a stage 2 arrival, with cameraState already 2, nothing more happens here until
            // the wait timer switches the screen.
            return;
        }

        Actor idleFront;
        if (this.stage == 2) {
            Vector3 playerPosition = this.player.getPosition();
            // The stage 2 side actor only acts and shows after the player has once gone to z of
            // -6000 or less; sideActorAwake is never set back to false in this class.
            if (playerPosition.z <= -6000.0F) {
                this.sideActorAwake = true;
            }

            if (this.sideActorAwake && this.sideActor != null && this.sideActor.active) {
                this.sideActor.update();
                this.sideActor.shadow.setRenderingEnable(true);
                // While the side actor is awake, its hp is raised back to 50 until the stage is
                // one count short of its end. In stage 2, with targets 7 and 1, the floor holds
                // while kills plus escapes is below 7 and lapses from 7 on.
                if (this.sideActor.tuning.hp < 50 && this.kills + this.escapes < this.killTarget + this.escapeTarget - 1) {
                    this.sideActor.tuning.hp = 50;
                }
            }
        }

        // The stage 1 side actor's mesh and shadow are turned on whenever it is active, because
        // loadStage builds it hidden.
        if (this.stage == 1 && this.sideActor != null) {
            if (this.sideActor.active) {
                this.sideActor.bodyMesh.setRenderingEnable(true);
                this.sideActor.shadow.setRenderingEnable(true);
                this.sideActor.update();
            } else if (this.stage == 1 && this.escapes < this.levelOneEscapes) {
                // From levelOneKills kills onward it respawns every idle frame. Below that it
                // needs minSpawnCount kills, and then either a random one-in-three chance or half
                // the kills above minSpawnCount exceeding the escapes.
                if (this.kills >= this.levelOneKills) {
                    index = this.pickSpawnIndex(this.sideSpawnPath);
                    this.sideActor.spawnAt(this.sideSpawnPath.points[index], this.sideSpawnPath.normals[index]);
                    this.sideActor.active = true;
                } else {
                    // With minSpawnCount 3, at 5 kills and 0 escapes, (5 - 3) >> 1 = 1 exceeds 0
                    // and the actor spawns. At 4 kills the shift gives 0, so only the random draw
                    // can spawn it; of the values 0 to 254 from nextInt(255), 85 leave remainder
                    // 1.
                    if (this.kills >= this.minSpawnCount && (this.random.nextInt(255) % 3 == 1 || this.kills - this.minSpawnCount >> 1 > this.escapes)) {
                        index = this.pickSpawnIndex(this.sideSpawnPath);
                        this.sideActor.spawnAt(this.sideSpawnPath.points[index], this.sideSpawnPath.normals[index]);
                        this.sideActor.active = true;
                    }
                }
            }
        }

        // idleFront is the front actor only when it exists and is inactive.
        if (this.frontActor != null) {
            if (this.frontActor.active) {
                this.frontActor.update();
                this.frontActor.shadow.setRenderingEnable(true);
                idleFront = null;
            } else {
                idleFront = this.frontActor;
            }
        } else {
            idleFront = null;
        }

        if (idleFront != null) {
            // The front enemy respawns only while one more kill stays within killTarget, after its
            // timer from syncPosition runs out.
            if (this.kills + 1 <= this.killTarget) {
                idleFront.timer -= this.game.frameDelta;
                if (idleFront.timer < 0L) {
                    // The position is read before spawnAt moves the actor, so fallPoint is its
                    // last position.
                    this.fallPoint = idleFront.getPosition();
                    index = this.pickSpawnIndex(this.frontSpawnPath);
                    idleFront.spawnAt(this.frontSpawnPath.points[index], this.frontSpawnPath.normals[index]);
                    idleFront.active = true;
                    this.game.kalashMesh.setTranslation(this.fallPoint.x, this.fallPoint.y, this.fallPoint.z);
                    this.game.kalashMesh.setRenderingEnable(true);
                    this.game.kalashShown = true;
                    this.game.kalashTimeLeft = 10L * this.spawnIntervalMs;
                }
            } else if (this.kills + this.escapes == this.killTarget + this.escapeTarget) {
                // Taking nextInt(100) modulo the exit count keeps the index in range; with two
                // exits, 50 of the 100 values lead to each one.
                this.exitIndex = (byte)this.random.nextInt(100);
                this.exitIndex %= this.exitPath.count;
                this.player.controller.tracking = true;
                this.player.controller.start(2, this.exitPath.points[this.exitIndex], null);
                this.inTransition = true;
                this.waiting = false;
                this.waitTimer = 0;
                this.game.controlsEnabled = false;
            }
        }

        if (this.game.kalashShown) {
            this.game.kalashTimeLeft -= this.game.frameDelta;
            if (this.game.kalashTimeLeft < 0L) {
                this.game.kalashMesh.setRenderingEnable(false);
            }
        }

    }

    /**
     * Resets the counters, drops every path and actor, and builds the layout for game.level. For
     * a level other than 0, 1 or 2, player stays null and no actors exist.
     */
    public final void loadStage() {
        // Targets are zeroed first, so a level outside 0 to 2 keeps both at 0.
        this.kills = this.escapes = 0;
        this.killTarget = this.escapeTarget = 0;
        this.inTransition = false;
        this.game.cameraState = 0;
        // Runs before the switch, so no path or actor of the previous stage survives.
        this.clearStage();
        this.stage = this.game.level;
        switch(this.stage) {
            case 0: {
                // Stage 0 needs maxKills kills and no escapes. It has one exit, four front points
                // facing along plus or minus x, four player points and no side actor.
                this.killTarget = this.maxKills;
                this.escapeTarget = 0;
                Vector3[] exitPoints = new Vector3[]{new Vector3(-3080.0F, 0.0F, -6500.0F)};
                // Each path's count is set before its arrays are sized from it, and arraycopy then
                // fills them. Exits get points only, so exitPath.normals stays null.
                this.exitPath.count = 1;
                this.exitPath.points = new Vector3[this.exitPath.count];
                System.arraycopy(exitPoints, 0, this.exitPath.points, 0, this.exitPath.count);
                Vector3[] frontPoints = new Vector3[]{new Vector3(-1869.0F, 0.0F, -3400.0F), new Vector3(-1869.0F, 0.0F, 3453.0F), new Vector3(1896.0F, 0.0F, 3381.0F), new Vector3(1896.0F, 0.0F, -3473.0F)};
                Vector3[] frontNormals = new Vector3[]{new Vector3(1.0F, 0.0F, 0.0F), new Vector3(1.0F, 0.0F, 0.0F), new Vector3(-1.0F, 0.0F, 0.0F), new Vector3(-1.0F, 0.0F, 0.0F)};
                this.frontSpawnPath.count = 4;
                this.frontSpawnPath.points = new Vector3[this.frontSpawnPath.count];
                this.frontSpawnPath.normals = new Vector3[this.frontSpawnPath.count];
                System.arraycopy(frontPoints, 0, this.frontSpawnPath.points, 0, this.frontSpawnPath.count);
                System.arraycopy(frontNormals, 0, this.frontSpawnPath.normals, 0, this.frontSpawnPath.count);
                Vector3[] playerPoints = new Vector3[]{new Vector3(0.0F, 0.0F, -5000.0F), new Vector3(0.0F, 0.0F, 3000.0F), new Vector3(-1900.0F, 0.0F, 0.0F), new Vector3(1900.0F, 0.0F, 0.0F)};
                Vector3[] playerNormals = new Vector3[]{new Vector3(0.0F, 0.0F, 1.0F), new Vector3(0.0F, 0.0F, -1.0F), new Vector3(1.0F, 0.0F, 0.0F), new Vector3(-1.0F, 0.0F, 0.0F)};
                this.playerSpawnPath.count = 4;
                this.playerSpawnPath.points = new Vector3[this.playerSpawnPath.count];
                this.playerSpawnPath.normals = new Vector3[this.playerSpawnPath.count];
                System.arraycopy(playerPoints, 0, this.playerSpawnPath.points, 0, this.playerSpawnPath.count);
                System.arraycopy(playerNormals, 0, this.playerSpawnPath.normals, 0, this.playerSpawnPath.count);
                // fighterType is set before each actor is built and changed between them, so each
                // constructor sees its own type. Their order matters.
                this.game.fighterType = 1;
                this.player = new Player(this.game, this.soundManager);
                this.game.fighterType = 2;
                // The first front actor is built on front spawn point 0.
                this.frontActor = new Walker(this.game, this.frontSpawnPath.points[0], this.frontSpawnPath.normals[0], this.soundManager);
                this.game.controlsEnabled = true;
                break;
            }
            case 1: {
                // Stage 1 ends after levelOneKills kills plus levelOneEscapes escapes.
                this.killTarget = this.levelOneKills;
                this.escapeTarget = this.levelOneEscapes;
                Vector3[] exitPoints = new Vector3[]{new Vector3(-3120.0F, 0.0F, -250.0F), new Vector3(3430.0F, 0.0F, -250.0F)};
                this.exitPath.count = 2;
                this.exitPath.points = new Vector3[this.exitPath.count];
                System.arraycopy(exitPoints, 0, this.exitPath.points, 0, this.exitPath.count);
                Vector3[] frontPoints = new Vector3[]{new Vector3(-3350.0F, 0.0F, -260.0F), new Vector3(3600.0F, 0.0F, -260.0F)};
                Vector3[] frontNormals = new Vector3[]{new Vector3(1.0F, 0.0F, 0.0F), new Vector3(-1.0F, 0.0F, 0.0F)};
                this.frontSpawnPath.count = 2;
                this.frontSpawnPath.points = new Vector3[this.frontSpawnPath.count];
                this.frontSpawnPath.normals = new Vector3[this.frontSpawnPath.count];
                System.arraycopy(frontPoints, 0, this.frontSpawnPath.points, 0, this.frontSpawnPath.count);
                System.arraycopy(frontNormals, 0, this.frontSpawnPath.normals, 0, this.frontSpawnPath.count);
                Vector3[] sidePoints = new Vector3[]{new Vector3(-2681.538F, 0.0F, 2863.776F), new Vector3(2877.494F, 0.0F, 2863.776F)};
                Vector3[] sideNormals = new Vector3[]{new Vector3(0.0F, 1.0F, 0.0F), new Vector3(0.0F, 1.0F, 0.0F)};
                this.sideSpawnPath.count = 2;
                this.sideSpawnPath.points = new Vector3[this.sideSpawnPath.count];
                this.sideSpawnPath.normals = new Vector3[this.sideSpawnPath.count];
                System.arraycopy(sidePoints, 0, this.sideSpawnPath.points, 0, this.sideSpawnPath.count);
                System.arraycopy(sideNormals, 0, this.sideSpawnPath.normals, 0, this.sideSpawnPath.count);
                Vector3[] playerPoints = new Vector3[]{new Vector3(-3000.0F, 0.0F, -4000.0F), new Vector3(3200.0F, 0.0F, -4000.0F), new Vector3(100.0F, 0.0F, 1500.0F)};
                Vector3[] playerNormals = new Vector3[]{new Vector3(0.0F, 0.0F, 1.0F), new Vector3(0.0F, 0.0F, 1.0F), new Vector3(0.0F, 0.0F, -1.0F)};
                this.playerSpawnPath.count = 3;
                this.playerSpawnPath.points = new Vector3[this.playerSpawnPath.count];
                this.playerSpawnPath.normals = new Vector3[this.playerSpawnPath.count];
                System.arraycopy(playerPoints, 0, this.playerSpawnPath.points, 0, this.playerSpawnPath.count);
                System.arraycopy(playerNormals, 0, this.playerSpawnPath.normals, 0, this.playerSpawnPath.count);
                this.game.fighterType = 1;
                this.player = new Player(this.game, this.soundManager);
                this.game.fighterType = 3;
                this.frontActor = new SoldierAgent(this.game, this.frontSpawnPath.points[0], this.frontSpawnPath.normals[0], this.soundManager);
                this.game.fighterType = 2;
                // Built at side point 1 but hidden and inactive; the stage 1 branch of update
                // decides when it first appears.
                this.sideActor = new Walker(this.game, this.sideSpawnPath.points[1], this.sideSpawnPath.normals[1], this.soundManager);
                this.sideActor.bodyMesh.setRenderingEnable(false);
                this.sideActor.shadow.setRenderingEnable(false);
                this.sideActor.active = false;
                this.game.controlsEnabled = true;
                break;
            }
            case 2: {
                // Stage 2 has one exit, at the same spot as the second player spawn point. Its
                // side actor starts at the only side point and its front actor at front point 1.
                this.killTarget = this.levelTwoKills;
                this.escapeTarget = this.levelTwoEscapes;
                Vector3[] exitPoints = new Vector3[]{new Vector3(0.0F, 0.0F, -600.0F)};
                this.exitPath.count = 1;
                this.exitPath.points = new Vector3[this.exitPath.count];
                System.arraycopy(exitPoints, 0, this.exitPath.points, 0, this.exitPath.count);
                Vector3[] frontPoints = new Vector3[]{new Vector3(3470.0F, 0.0F, -8522.0F), new Vector3(0.0F, 0.0F, 5700.0F), new Vector3(-3470.0F, 0.0F, -8522.0F)};
                Vector3[] frontNormals = new Vector3[]{new Vector3(0.0F, 0.0F, 1.0F), new Vector3(0.0F, 0.0F, 1.0F), new Vector3(0.0F, 0.0F, 1.0F)};
                this.frontSpawnPath.count = 3;
                this.frontSpawnPath.points = new Vector3[this.frontSpawnPath.count];
                this.frontSpawnPath.normals = new Vector3[this.frontSpawnPath.count];
                System.arraycopy(frontPoints, 0, this.frontSpawnPath.points, 0, this.frontSpawnPath.count);
                System.arraycopy(frontNormals, 0, this.frontSpawnPath.normals, 0, this.frontSpawnPath.count);
                Vector3[] sidePoints = new Vector3[]{new Vector3(0.0F, 0.0F, -8400.0F)};
                Vector3[] sideNormals = new Vector3[]{new Vector3(0.0F, 0.0F, 1.0F)};
                this.sideSpawnPath.count = 1;
                this.sideSpawnPath.points = new Vector3[this.sideSpawnPath.count];
                this.sideSpawnPath.normals = new Vector3[this.sideSpawnPath.count];
                System.arraycopy(sidePoints, 0, this.sideSpawnPath.points, 0, this.sideSpawnPath.count);
                System.arraycopy(sideNormals, 0, this.sideSpawnPath.normals, 0, this.sideSpawnPath.count);
                Vector3[] playerPoints = new Vector3[]{new Vector3(0.0F, 0.0F, -300.0F), new Vector3(0.0F, 0.0F, -600.0F)};
                Vector3[] playerNormals = new Vector3[]{new Vector3(0.0F, 0.0F, 1.0F), new Vector3(0.0F, 0.0F, -1.0F)};
                this.playerSpawnPath.count = 2;
                this.playerSpawnPath.points = new Vector3[this.playerSpawnPath.count];
                this.playerSpawnPath.normals = new Vector3[this.playerSpawnPath.count];
                System.arraycopy(playerPoints, 0, this.playerSpawnPath.points, 0, this.playerSpawnPath.count);
                System.arraycopy(playerNormals, 0, this.playerSpawnPath.normals, 0, this.playerSpawnPath.count);
                this.game.fighterType = 1;
                this.player = new Player(this.game, this.soundManager);
                this.game.fighterType = 4;
                this.sideActor = new ShakaalAgent(this.game, this.sideSpawnPath.points[0], this.sideSpawnPath.normals[0], this.soundManager);
                this.game.fighterType = 3;
                this.frontActor = new SoldierAgent(this.game, this.frontSpawnPath.points[1], this.frontSpawnPath.normals[1], this.soundManager);
                this.game.controlsEnabled = true;
                break;
            }
            default:
                break;
        }

    }

    /**
     * The PathPoints objects themselves are kept and only emptied.
     */
    private void clearStage() {
        this.exitPath.count = 0;
        this.exitPath.points = null;
        this.exitPath.normals = null;
        this.playerSpawnPath.count = 0;
        this.playerSpawnPath.points = null;
        this.playerSpawnPath.normals = null;
        this.frontSpawnPath.count = 0;
        this.frontSpawnPath.points = null;
        this.frontSpawnPath.normals = null;
        this.sideSpawnPath.count = 0;
        this.sideSpawnPath.points = null;
        this.sideSpawnPath.normals = null;
        this.player = null;
        this.sideActor = null;
        this.frontActor = null;
        this.pending = null;
    }

    /**
     * Keeps the event with the highest priority seen since the last syncPosition. A tie replaces the
     * earlier event. The method always returns true.
     */
    public final boolean onEvent(PendingEvent event) {
        // Each field is assigned into the director's own pendingEvent, so the incoming event
        // object is not kept, though reference fields such as position and owner are shared with
        // it.
        if (event.priority >= this.pendingEvent.priority) {
            this.pendingEvent.timestamp = event.timestamp;
            this.pendingEvent.limit = event.limit;
            this.pendingEvent.tracking = event.tracking;
            this.pendingEvent.next = event.next;
            this.pendingEvent.position = event.position;
            this.pendingEvent.priority = event.priority;
            this.pendingEvent.range = event.range;
            this.pendingEvent.owner = event.owner;
            this.pendingEvent.damage = event.damage;
            this.pendingEvent.sequence = event.sequence;
            this.pendingEvent.key = event.key;
        }

        return true;
    }

    public final void syncPosition() {
        // Only key 256 retires an actor. The owner is deactivated with spawnIntervalMs on its
        // timer and then counted: the player adds a hit, frontActor or pending adds a kill,
        // sideActor adds an escape, and any other owner adds nothing.
        if (this.pendingEvent.key == 256) {
            // The body stays in the engine until the start of the next update.
            this.retired = this.pendingEvent.owner;
            this.retired.active = false;
            this.retired.timer = this.spawnIntervalMs;
            if (this.pendingEvent.owner.equals(this.player)) {
                ++this.hitCount;
            } else if (!this.pendingEvent.owner.equals(this.frontActor) && !this.pendingEvent.owner.equals(this.pending)) {
                if (this.pendingEvent.owner.equals(this.sideActor)) {
                    ++this.escapes;
                }
            } else {
                ++this.kills;
            }
        }

        // Clearing the priority lets any event of priority 0 or more win the next round in
        // onEvent.
        this.pendingEvent.key = 0;
        this.pendingEvent.priority = 0;
    }

    /**
     * Clearance is the largest chaseRange among the active actors. A point counts as taken when any
     * active actor is closer to it than that.
     */
    private byte pickSpawnIndex(PathPoints path) {
        // For example, an active player with chaseRange 400 and an active front actor with 600
        // give a clearance of 600.
        float clearance = 0.0F;
        // The largest radius among the active actors is the clearance a free spawn point needs
        float radius;
        if (this.player != null && this.player.active && (radius = this.player.tuning.chaseRange) > 0.0F) {
            clearance = radius;
        }

        if (this.sideActor != null && this.sideActor.active && (radius = this.sideActor.tuning.chaseRange) > clearance) {
            clearance = radius;
        }

        if (this.frontActor != null && this.frontActor.active && (radius = this.frontActor.tuning.chaseRange) > clearance) {
            clearance = radius;
        }

        if (this.pending != null && this.pending.active && (radius = this.pending.tuning.chaseRange) > clearance) {
            clearance = radius;
        }

        // freeCount drops by one for each point within clearance of any active actor. With
        // clearance 0, as when no actor is active, no distance is below it and every point stays
        // free.
        boolean[] free = new boolean[path.count];
        byte freeCount = path.count;

        for(byte index = 0; index < path.count; ++index) {
            free[index] = true;
            if (this.player != null && this.player.active && Vector3.subtract(path.points[index], this.player.position).length() < clearance) {
                free[index] = false;
            }

            if (this.sideActor != null && this.sideActor.active && Vector3.subtract(path.points[index], this.sideActor.position).length() < clearance) {
                free[index] = false;
            }

            if (this.frontActor != null && this.frontActor.active && Vector3.subtract(path.points[index], this.frontActor.position).length() < clearance) {
                free[index] = false;
            }

            if (this.pending != null && this.pending.active && Vector3.subtract(path.points[index], this.pending.position).length() < clearance) {
                free[index] = false;
            }

            if (!free[index]) {
                --freeCount;
            }
        }

        // The returned index is drawn uniformly from the free points, or from all points when none
        // is free. The path must have at least one point, or nextInt throws.
        if (freeCount == 0) {
            return (byte)this.random.nextInt(path.count);
        }

        // The pick-th free point, counting from 0
        int pick = this.random.nextInt(freeCount);
        byte index = 0;
        // With free set to false, true, false, true and pick 1: index 0 is skipped, index 1 is
        // free and uses up pick, index 2 is skipped, and index 3 is free with pick at 0, so 3 is
        // returned. Because of short-circuiting, pick drops only on free points.
        while (!free[index] || pick-- > 0) {
            ++index;
        }

        return index;
    }

    /**
     * The Actor overrides from here on are empty. canReachTarget always answers false, and
     * getPosition returns a new Vector3 on each call instead of a stored one.
     */
    public final void startAction(int value) {
    }

    public final void stopAction(int value) {
    }

    public final void repeatAction() {
    }

    public final boolean canReachTarget(Vector3 point) {
        return false;
    }

    public final Vector3 getPosition() {
        Vector3 position = new Vector3();
        return position;
    }

    public final void spawnAt(Vector3 point, Vector3 normal) {
    }
}
