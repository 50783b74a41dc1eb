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

public final class SoldierAgent extends Actor {

	// Soldier agent — inherits from Actor
	// Proximity-based AI with attack probability

	public GameScreen canvas;
	public int pendingAction;
	public long followUpLead;

	public short stateFlags;

	public boolean[] clipEnabled;
	public byte[] clipWeights;
	public boolean[] commandEnabled;
	public int[] clipPriorities;

	public SoldierAgent(GameScreen canvas, Vector3 pos, Vector3 facing, SoundManager soundManager) {
		followUpLead = 166;
		stateFlags = 0;
		clipEnabled = new boolean[] { false, true, true, true, true, true, true, true, false, false, false, false,
				false, false, true, true, true, true, false, true, true, false, false };
		clipWeights = new byte[] { 0, 7, 7, 7, 7, 4, 2, 2, 0, 0, 0, 0, 0, 0, 4, 2, 4, 2, 0, 6, 6, 0, 0 };
		commandEnabled = new boolean[] { false, true, true, true, true, false, false, true, true, false, true, true, true };
		clipPriorities = new int[] { 1, 1, 1, 3, 3, 4, 5, 5, 1, 1, 1, 1, 1, 1, 4, 5, 4, 5, 1, 5, 5, 1, 5 };
		this.soundManager = soundManager;
		this.canvas = canvas;
		super.mask = 244;
		loadModel(pos);
		canvas.loadProgress++;
		canvas.repaint();
		canvas.serviceRepaints();
		initTables();
		super.engine = EventEngine.getInstance();
		super.engine.addBody(this);
		currentAction = new PendingEvent();
		currentAction.priority = 0;
		controller = new MotionController(canvas, canvas.fighterType, this, tuning.idleLoops);
		canvas.loadProgress++;
		canvas.repaint();
		canvas.serviceRepaints();
		setPosition(pos);
		setHeading(facing);
	}

	private void startDeath() {
		controller.start(11, null, null);
	}

	// =================================================================
	// AI update loop — evaluate threats
	// =================================================================

	public final void update() {
		boolean blocked = false;
		opponent = pendingEvent.owner;
		Vector3 enemyPos = opponent.getPosition();

		switch (pendingEvent.key) {
		case 4:
			position = getPosition();
			Vector3 toEnemy = Vector3.subtract(enemyPos, position);
			float distToEnemy = toEnemy.length();
			// Back-off threshold is half of tuning.reach; with reach 800 the soldier retreats once
			// the enemy is within 400 units.
			if (distToEnemy <= tuning.reach - tuning.reach / 2.0f) {
				Vector3 retreatPos = new Vector3();
				Vector3 enemyHeading = Vector3.normalized(toEnemy);
				// Retreat point lies one full tuning.reach (800) behind the soldier, along the line
				// from the soldier to the enemy.
				retreatPos.x = position.x + -tuning.reach * enemyHeading.x;
				retreatPos.y = position.y + -tuning.reach * enemyHeading.y;
				retreatPos.z = position.z + -tuning.reach * enemyHeading.z;
				// After retreating, the soldier faces from the retreat point toward the enemy.
				Vector3 retreatDir = Vector3.subtract(enemyPos, retreatPos);
				retreatDir = Vector3.normalized(retreatDir);
				controller.tracking = false;
				controller.start(3, retreatPos, retreatDir);
				break;
			}
			if (isInFront(pendingEvent.position) && isStunned())
				stateFlags &= ~2;
			if (tryMelee(enemyPos)) {
				controller.start(4, null, null);
			} else if ((stateFlags & 0x16) == 0 && tryAdvance(enemyPos)) {
				Vector3 shootPos = new Vector3();
				Vector3 shootDir = Vector3.normalized(toEnemy);
				// Standoff point is tuning.reach short of the enemy on the line from soldier to
				// enemy, so the soldier stops 800 units away.
				shootPos.x = enemyPos.x + -shootDir.x * tuning.reach;
				shootPos.y = enemyPos.y + -shootDir.y * tuning.reach;
				shootPos.z = enemyPos.z + -shootDir.z * tuning.reach;
				controller.tracking = true;
				controller.start(2, shootPos, shootDir);
			}
			break;

		case 16:
			if (tryDefence(enemyPos)) {
				Random rng = new Random();
				byte animChoice = (byte) rng.nextInt(2);
				if (animChoice == 0)
					controller.start(7, null, null);
				else
					controller.start(8, null, null);
				canvas.fireMode = 1;
				canvas.fireActive = true;
			}
			break;

		case 64:
			float distToPlayer = Vector3.subtract(enemyPos, getPosition()).length();
			// Reacts when the target is within three quarters of tuning.reach (600 with
			// reach 800) of this soldier.
			if (distToPlayer <= tuning.reach * 3.0f / 4.0f) {
				controller.tracking = false;
				controller.start(3, null, null);
			} else if (currentAction.isDue(canvas.elapsedTime) || (currentAction.key != 128 && currentAction.key != 16)) {
				// ignore — not relevant
			} else {
				controller.applyAction(controller.requestedClip);
				// pendingEvent.damage carries the damage amount; hp is clamped at zero so the death
				// check below runs once hp runs out.
				tuning.hp -= pendingEvent.damage;
				dirty = true;
				if (tuning.hp < 0)
					tuning.hp = 0;

				controller.start(10, null, null);
				canvas.fireMode = 1;
				canvas.fireActive = true;
			}
			break;

		case 128:
			if (!currentAction.isDue(canvas.elapsedTime)
					&& (currentAction.key == 128 || currentAction.key == 64 || currentAction.key == 32)
					&& canReachTarget(enemyPos) && opponent.canReachTarget(getPosition()))
				blocked = true;
			if (blocked) {
				if (currentAction.key == 128) {
					controller.start(10, null, null);
					canvas.fireMode = 2;
					canvas.fireActive = true;
				}
			} else if (opponent.canReachTarget(getPosition())) {
				canvas.fireMode = 2;
				canvas.fireActive = true;
				tuning.hp -= pendingEvent.damage;
				dirty = true;
				if (tuning.hp < 0)
					tuning.hp = 0;

				controller.start(10, null, null);
			}
			break;
		}
		// Any branch that drains hp ends in action 11, which in turn queues the high-priority 256
		// event through stopAction.
		if (tuning.hp <= 0)
			startDeath();

		// Clearing key and priority lets the next event of any priority replace it in
		// onEvent.
		pendingEvent.key = 0;
		pendingEvent.priority = 0;
	}

	public final void syncPosition() {
		controller.resync();
		position = getPosition();
	}

	public final void spawnAt(Vector3 spawnPos, Vector3 dir) {
		dirty = true;
		position = spawnPos;
		setPosition(spawnPos);
		setHeading(dir);
		shadow.setTranslation(spawnPos.x, 750.0f, spawnPos.z);
		controller.requestedClip = 1;
		controller.command = 1;
		controller.currentClip = 1;
		controller.idleLoopsLeft = controller.idleLoops;
		// tuning.maxHp holds max hp (100), so respawn restores full health.
		tuning.hp = tuning.maxHp;
		super.engine.addBody(this);
		// A copy of dir is scaled to a 1500-unit offset, so the caller's unit vector stays as it
		// was.
		dir = new Vector3(dir.x, dir.y, dir.z);
		dir.x *= 1500.0f;
		dir.y *= 1500.0f;
		dir.z *= 1500.0f;
		Vector3 velocityTarget = Vector3.add(spawnPos, dir);
		controller.tracking = true;
		controller.start(2, velocityTarget, null);
	}

	private boolean isStunned() {
		return (stateFlags & 2) != 0;
	}

	private boolean tryMelee(Vector3 enemyPos) {
		Random rng = new Random();
		byte roll = (byte) rng.nextInt(100);
		// Roll is 0..99 and the test is inclusive, so a meleeChance of 70 succeeds on 71 of 100 rolls.
		if (roll <= tuning.meleeChance) {
			Vector3 myPos = getPosition();
			Vector3 toEnemy = Vector3.subtract(enemyPos, myPos);
			float dist = toEnemy.length();
			// Melee band is between three quarters of reach and full reach: 600 < dist <= 800 with
			// reach 800.
			if (dist <= tuning.reach && dist > tuning.reach - tuning.reach / 4.0f && canReachTarget(enemyPos))
				return true;
		}
		return false;
	}

	private boolean tryDefence(Vector3 enemyPos) {
		Random rng = new Random();
		byte roll = (byte) rng.nextInt(100);
		if (roll <= tuning.meleeChance) {
			Vector3 myPos = getPosition();
			Vector3 playerPos = opponent.getPosition();
			Vector3 toPlayer = Vector3.subtract(playerPos, myPos);
			float dist = toPlayer.length();
			if (dist <= tuning.reach && canReachTarget(enemyPos))
				return true;
		}
		return false;
	}

	private boolean tryAdvance(Vector3 enemyPos) {
		Random rng = new Random();
		byte roll = (byte) rng.nextInt(100);
		// The advance chance uses tuning.advanceChance, set per difficulty in initTuning.
		if (roll <= tuning.advanceChance) {
			Vector3 myPos = getPosition();
			Vector3 toEnemy = Vector3.subtract(enemyPos, myPos);
			float dist = toEnemy.length();
			// The advance band runs from reach up to chaseRange: 800 <= dist <= 10000.
			if (dist <= tuning.chaseRange && dist >= tuning.reach)
				return true;
		}
		return false;
	}

	private boolean isInFront(Vector3 eventPos) {
		Vector3 myPos = getPosition();
		Vector3 toEvent = Vector3.subtract(eventPos, myPos);
		float dist = toEvent.length();
		// Within viewRange (6000) and a cosine of at least viewCosine (0.9848), which is roughly a
		// 10-degree half cone.
		if (dist <= tuning.viewRange) {
			Vector3 dir = Vector3.normalized(toEvent);
			float dot = Vector3.dot(dir, getFacing());
			if (dot >= tuning.viewCosine)
				return true;
		}
		return false;
	}

	public final void startAction(int actionKey) {
		switch (actionKey) {
		default:
			break;

		case 4:
		case 5:
		case 6:
			queueAction(16);
			// Schedules the follow-up followUpLead (166) before the end of the current enemy
			// animation frame.
			long frameLen = canvas.animationTable.clipLengths[canvas.animationTable.findActionIndex(controller.currentClip, "enemy")];
			controller.scheduleAt(frameLen - followUpLead);
			// pendingAction records the key repeatAction will queue next: melee starts (4..6) queue 16
			// now and 128 later, (7..9) queue 32 now and 64 later.
			pendingAction = 128;
			break;

		case 7:
		case 8:
		case 9:
			queueAction(32);
			frameLen = canvas.animationTable.clipLengths[canvas.animationTable.findActionIndex(controller.currentClip, "enemy")];
			controller.scheduleAt(frameLen - followUpLead);
			pendingAction = 64;
			break;
		}
	}

	public final void stopAction(int eventType) {
		switch (eventType) {
		default:
			break;

		case 2:
			stateFlags &= ~0x16;
			break;

		case 11:
			alive = false;
			queueAction(256);
			break;
		}
	}

	public final void repeatAction() {
		queueAction(pendingAction);
	}

	/**
	 * Keys other than 4, 16, 32, 64, 128 and 256 return before anything is enqueued, and
	 * currentAction keeps its old value.
	 */
	private void queueAction(int actionKey) {
		PendingEvent event = new PendingEvent();
		event.key = actionKey;
		event.owner = this;
		event.position = getPosition();
		event.timestamp = canvas.elapsedTime;
		switch (actionKey) {
		default:
			return;

		case 4:
			event.tracking = true;
			event.priority = 60;
			event.limit = 0L;
			event.range = tuning.viewRange;
			event.damage = 0;
			break;

		case 256:
			event.tracking = false;
			event.priority = 100;
			event.limit = 0L;
			event.range = 30000F;
			event.damage = 0;
			break;

		case 128:
			event.tracking = false;
			event.priority = 90;
			// The limit is elapsedTime plus twice the timing frame count; damage carries
			// tuning.damage (20) as damage.
			event.limit = canvas.elapsedTime + controller.animation.clipLength * 2;
			event.range = tuning.reach;
			event.damage = tuning.damage;
			break;

		case 16:
			event.tracking = false;
			event.priority = 80;
			event.limit = canvas.elapsedTime + controller.animation.clipLength;
			event.range = tuning.reach;
			event.damage = 0;
			break;

		case 64:
			// Queuing 64 cuts the running clip short before the event is built.
			controller.applyAction(controller.requestedClip);
			event.tracking = false;
			event.priority = 70;
			event.limit = canvas.elapsedTime + controller.animation.clipLength * 2;
			event.range = tuning.reach;
			event.damage = 0;
			break;

		case 32:
			event.tracking = false;
			event.priority = 70;
			event.limit = canvas.elapsedTime + controller.animation.clipLength;
			event.range = tuning.reach;
			event.damage = 0;
			break;
		}
		// A fresh copy goes to the world queue and becomes currentAction, which update checks
		// with isDue.
		PendingEvent copy = new PendingEvent(event.key, event.position, event.range, canvas.elapsedTime, event.limit,
				event.tracking, event.damage, event.priority, this);
		super.engine.enqueue(copy);
		currentAction = copy;
	}

	private void loadModel(Vector3 startPos) {
		bodyGroup = new Group();
		try {
			// Only element 0 of the loaded file is used, and it is cast to World; if loading
			// fails, bodyWorld stays null and find below will throw.
			bodyWorld = (World) Loader.load("/res/ai_actions/Soldier.m3g")[0];
		} catch (Exception ex) {
			System.out.println("loadAgentSoldier Exception: >>>. " + ex);
		}
		// The skinned mesh, animation controller and polygon mode are looked up by fixed user IDs
		// in the file.
		bodyMesh = (SkinnedMesh) bodyWorld.find(117);
		primary = (AnimationController) bodyWorld.find(49);
		PolygonMode polyMode = (PolygonMode) bodyWorld.find(73);
		polyMode.setCulling(PolygonMode.CULL_BACK);
		polyMode.setShading(PolygonMode.SHADE_FLAT);
		polyMode.setPerspectiveCorrectionEnable(false);
		// Children are moved one at a time from index 0, because removeChild shifts the rest down.
		while (bodyWorld.getChildCount() > 0) {
			Node child = bodyWorld.getChild(0);
			bodyWorld.removeChild(child);
			bodyGroup.addChild(child);
		}

		canvas.world.addChild(bodyGroup);
		bodyGroup = null;
		GameScreen.unloadGroup(bodyWorld);
		bodyWorld = null;
		createShadow(startPos);
	}

	private void createShadow(Vector3 pos) {
		try {
			shadowImage = Image.createImage("/res/ai_actions/Green1.png");
		} catch (Exception ex) {
			System.out.println("Exception : " + ex);
		}
		CompositingMode cm = new CompositingMode();
		cm.setBlending(CompositingMode.ALPHA);
		Appearance sprApp = new Appearance();
		sprApp.setCompositingMode(cm);
		// The sprite is built with rendering off.
		shadow = new Sprite3D(false, new Image2D(Image2D.RGBA, shadowImage), sprApp);
		shadow.setTranslation(pos.x, 750.0f, pos.z);
		canvas.world.addChild(shadow);
		shadow.setRenderingEnable(false);
		shadowImage = null;
	}

	public final Vector3 getPosition() {
		float pos[] = new float[3];
		bodyMesh.getTranslation(pos);
		// Position is read back from the bodyMesh's translation every call, so it reflects animation
		// moves.
		return new Vector3(pos);
	}

	private Vector3 getFacing() {
		Transform t = new Transform();
		bodyMesh.getCompositeTransform(t);
		float d[] = new float[16];
		t.get(d);
		Vector3 forward = new Vector3();
		// Column 2 of the row-major composite matrix is the local Z axis in world space; it is not
		// normalized, so scaling would skew the dot tests.
		forward.x = d[2];
		forward.y = d[6];
		forward.z = d[10];
		return forward;
	}

	public final boolean onEvent(PendingEvent in) {
		// Equal priority also replaces, so the newest of equally ranked events wins; the method
		// always returns true even if nothing was copied.
		if (in.priority >= pendingEvent.priority) {
			pendingEvent.timestamp = in.timestamp;
			pendingEvent.limit = in.limit;
			pendingEvent.tracking = in.tracking;
			pendingEvent.next = in.next;
			pendingEvent.position = in.position;
			pendingEvent.priority = in.priority;
			pendingEvent.range = in.range;
			pendingEvent.owner = in.owner;
			pendingEvent.damage = in.damage;
			pendingEvent.sequence = in.sequence;
			pendingEvent.key = in.key;
		}
		return true;
	}

	public final boolean canReachTarget(Vector3 targetPos) {
		Vector3 myPos = getPosition();
		Vector3 toTarget = Vector3.subtract(targetPos, myPos);
		toTarget = Vector3.normalized(toTarget);
		Vector3 heading = getFacing();
		float dot = Vector3.dot(toTarget, heading);
		// tuning.facingCosine 0.9781 as a cosine is about a 12-degree half cone.
		if (dot >= tuning.facingCosine)
			return true;
		return false;
	}

	private void setPosition(Vector3 v) {
		bodyMesh.setTranslation(v.x, v.y, v.z);
	}

	private void setHeading(Vector3 target) {
		Vector3 axisZ = new Vector3();
		Vector3 axisX = new Vector3();
		axisX.x = 1.0f;
		axisX.y = 0.0f;
		axisX.z = 0.0f;
		axisZ.x = 0.0f;
		axisZ.y = 0.0f;
		axisZ.z = 1.0f;
		float cosZ = MotionController.cosineBetween(axisZ, target);
		float cosX = MotionController.cosineBetween(axisX, target);
		float angle = controller.turnFor(cosZ);
		// The sign of the angle to the X axis picks the side of the yaw around +Y.
		if (cosX < 0.0f)
			angle = -angle;
		bodyMesh.setOrientation(angle, 0.0f, 1.0f, 0.0f);
	}

	private void initTables() {
		initTuning();
		// Bounds 22 and 12 match the 23-entry action arrays and 13-entry commandEnabled; the arrays are
		// dropped after copying.
		for (int idx = 0; idx <= 22; idx++) {
			clipSlots[idx] = new ActionSlot();
			clipSlots[idx].enabled = clipEnabled[idx];
			clipSlots[idx].priority = clipPriorities[idx];
			clipSlots[idx].weight = clipWeights[idx];
		}

		clipEnabled = null;
		clipPriorities = null;
		clipWeights = null;
		for (int i = 0; i <= 12; i++)
			hasCommand[i] = commandEnabled[i];

		commandEnabled = null;
	}

	private void initTuning() {
		tuning = new Tuning();
		tuning.forwardSpeed = 0.2f;
		tuning.backSpeed = 0.2f;
		tuning.z = 0.0f;
		tuning.rotX = 0.0f;
		tuning.rotY = 0.5f;
		tuning.flags = 10;
		tuning.maxHp = 100;
		tuning.hp = tuning.maxHp;
		tuning.damage = 20;
		tuning.viewCosine = 0.9848f;
		tuning.viewRange = 6000f;
		tuning.chaseRange = 10000f;
		tuning.reach = 800f;
		tuning.facingCosine = 0.9781f;
		tuning.defenceRange = 350f;
		tuning.idleLoops = 1;
		// difficulty selects the difficulty: 11 is the most aggressive (95/90), 10 is the middle,
		// anything else is 80/70.
		if (canvas.difficulty == 11) {
			tuning.advanceChance = 95;
			tuning.meleeChance = 90;
		} else if (canvas.difficulty == 10) {
			tuning.advanceChance = 85;
			tuning.meleeChance = 80;
		} else {
			tuning.advanceChance = 80;
			tuning.meleeChance = 70;
		}
	}

}
