import java.util.Random;

import javax.microedition.lcdui.Canvas;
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

public final class SoldierAgent extends Actor {

	// Soldier agent — inherits from Actor
	// Proximity-based AI with attack probability

	public GameScreen canvas;
	public int clock;
	public long frameTicks;

	public short flags;

	public boolean[] actionValid;
	public byte[] actionCost;
	public boolean[] mask;
	public int[] actionType;

	public SoldierAgent(GameScreen c, Vector3 pos, Vector3 facing, Collider col) {
		frameTicks = 166;
		flags = 0;
		actionValid = new boolean[] { false, true, true, true, true, true, true, true, false, false, false, false,
				false, false, true, true, true, true, false, true, true, false, false };
		actionCost = new byte[] { 0, 7, 7, 7, 7, 4, 2, 2, 0, 0, 0, 0, 0, 0, 4, 2, 4, 2, 0, 6, 6, 0, 0 };
		mask = new boolean[] { false, true, true, true, true, false, false, true, true, false, true, true, true };
		actionType = new int[] { 1, 1, 1, 3, 3, 4, 5, 5, 1, 1, 1, 1, 1, 1, 4, 5, 4, 5, 1, 5, 5, 1, 5 };
		collider = col;
		canvas = c;
		bodyHeight = 244;
		loadModel(pos);
		c.loadProgress++;
		canvas.repaint();
		canvas.serviceRepaints();
		initActions();
		super.world = null;
		super.world = World2.getInstance();
		super.world.addBody(this);
		currentEvent = new PendingEvent();
		currentEvent.priority = 0;
		motion = new MotionController(c, c.cameraMode, this, stats.type);
		c.loadProgress++;
		canvas.repaint();
		canvas.serviceRepaints();
		setPosition(pos);
		setHeading(facing);
	}

	private void resetBehavior() {
		motion.start((byte) 11, null, null);
	}

	// =================================================================
	// AI update loop — evaluate threats
	// =================================================================

	public final void updateAi() {
		boolean targetVisible = false;
		owner = pending.owner;
		Vector3 enemyPos = owner.getTarget();

		switch (pending.key) {
		case 4:
			position = getPosition();
			Vector3 toEnemy = Vector3.subtract(enemyPos, position);
			float distToEnemy = toEnemy.length();
			// Back-off threshold is half of stats.speed; with speed 800 the soldier retreats once
			// the enemy is within 400 units.
			if (distToEnemy <= stats.speed - stats.speed / 2.0f) {
				Vector3 retreatPos = new Vector3();
				Vector3 enemyHeading = getForward();
				enemyHeading = null;
				enemyHeading = Vector3.normalized(toEnemy);
				// Retreat point lies one full stats.speed (800) behind the soldier, along the line
				// from the soldier to the enemy.
				retreatPos.x = position.x + -stats.speed * enemyHeading.x;
				retreatPos.y = position.y + -stats.speed * enemyHeading.y;
				retreatPos.z = position.z + -stats.speed * enemyHeading.z;
				// After retreating, the soldier faces from the retreat point toward the enemy.
				Vector3 retreatDir = Vector3.subtract(enemyPos, retreatPos);
				retreatDir = Vector3.normalized(retreatDir);
				motion.looping = false;
				motion.start((byte) 3, retreatPos, retreatDir);
				break;
			}
			if (isInFront(pending.position) && isStunned())
				flags &= ~2;
			if (tryMelee(enemyPos)) {
				motion.start((byte) 4, null, null);
			} else if ((flags & 0x16) == 0 && tryRangedAttack(enemyPos)) {
				Vector3 shootPos = new Vector3();
				Vector3 shootDir = Vector3.normalized(toEnemy);
				// Standoff point is stats.speed short of the enemy on the line from soldier to
				// enemy, so the soldier stops 800 units away.
				shootPos.x = enemyPos.x + -shootDir.x * stats.speed;
				shootPos.y = enemyPos.y + -shootDir.y * stats.speed;
				shootPos.z = enemyPos.z + -shootDir.z * stats.speed;
				motion.looping = true;
				motion.start((byte) 2, shootPos, shootDir);
			}
			break;

		case 16:
			if (tryCharge(enemyPos)) {
				Random rng = new Random();
				byte animChoice = (byte) rng.nextInt(2);
				if (animChoice == 0)
					motion.start((byte) 7, null, null);
				else
					motion.start((byte) 8, null, null);
				canvas.fireMode = 1;
				canvas.fireActive = true;
			}
			break;

		case 64:
			float distToPlayer = enemyPos.length();
			// Reacts when the target vector is within three quarters of stats.speed (600 with
			// speed 800); the length is taken from the origin, not from this soldier.
			if (distToPlayer <= stats.speed * 3.0f / 4.0f) {
				motion.looping = false;
				motion.start((byte) 3, null, null);
			} else if (currentEvent.isDue(canvas.elapsedTime) || (currentEvent.key != 128 && currentEvent.key != 16)) {
				// ignore — not relevant
			} else {
				motion.clearPhase(motion.phase);
				// pending.flags carries the damage amount; hp is clamped at zero so the reset
				// check below runs once hp runs out.
				stats.hp -= pending.flags;
				dirty = true;
				if (stats.hp < 0)
					stats.hp = 0;

				motion.start((byte) 10, null, null);
				canvas.fireMode = 1;
				canvas.fireActive = true;
			}
			break;

		case 128:
			if (!currentEvent.isDue(canvas.elapsedTime)
					&& (currentEvent.key == 128 || currentEvent.key == 64 || currentEvent.key == 32)
					&& isFacingTarget(enemyPos) && owner.isClear(getPosition()))
				targetVisible = true;
			if (targetVisible) {
				if (currentEvent.key == 128) {
					motion.start((byte) 10, null, null);
					canvas.fireMode = 2;
					canvas.fireActive = true;
				}
			} else if (owner.isClear(getPosition())) {
				canvas.fireMode = 2;
				canvas.fireActive = true;
				stats.hp -= pending.flags;
				dirty = true;
				if (stats.hp < 0)
					stats.hp = 0;

				motion.start((byte) 10, null, null);
			}
			break;
		}
		// Any branch that drains hp ends in action 11, which in turn queues the high-priority 256
		// event through onEvent.
		if (stats.hp <= 0)
			resetBehavior();

		// Clearing key and priority lets the next event of any priority replace it in
		// tryReplaceAction.
		pending.key = 0;
		pending.priority = 0;
	}

	public final void syncPosition() {
		motion.restart();
		position = getPosition();
	}

	public final void spawnAt(Vector3 spawnPos, Vector3 dir) {
		dirty = true;
		Vector3 ball = new Vector3();
		ball = null;
		position = spawnPos;
		setPosition(spawnPos);
		setHeading(dir);
		sprite.setTranslation(spawnPos.x, 750.0f, spawnPos.z);
		motion.phase = 1;
		motion.frameCount = 1;
		motion.frame = 1;
		motion.facing = motion.axis;
		// stats.frame holds max hp (100), so respawn restores full health.
		stats.hp = stats.frame;
		super.world.addBody(this);
		// The caller's dir is scaled in place; after the call it holds a 1500-unit offset, not a
		// unit vector.
		dir.x *= 1500.0f;
		dir.y *= 1500.0f;
		dir.z *= 1500.0f;
		Vector3 velocityTarget = Vector3.add(spawnPos, dir);
		motion.looping = true;
		motion.start((byte) 2, velocityTarget, null);
	}

	private boolean isStunned() {
		return (flags & 2) != 0;
	}

	private boolean tryMelee(Vector3 enemyPos) {
		Random rng = new Random();
		byte roll = (byte) rng.nextInt(100);
		// Roll is 0..99 and the test is inclusive, so a timer of 70 succeeds on 71 of 100 rolls.
		if (roll <= stats.timer) {
			Vector3 toEnemy = new Vector3();
			toEnemy = null;
			Vector3 myPos = getPosition();
			toEnemy = Vector3.subtract(enemyPos, myPos);
			float dist = toEnemy.length();
			// Melee band is between three quarters of speed and full speed: 600 < dist <= 800 with
			// speed 800.
			if (dist <= stats.speed && dist > stats.speed - stats.speed / 4.0f && isFacingTarget(enemyPos))
				return true;
		}
		return false;
	}

	private boolean tryCharge(Vector3 enemyPos) {
		Random rng = new Random();
		byte roll = (byte) rng.nextInt(100);
		if (roll <= stats.timer) {
			Vector3 toPlayer = new Vector3();
			toPlayer = null;
			Vector3 myPos = getPosition();
			Vector3 playerPos = owner.getTarget();
			toPlayer = Vector3.subtract(playerPos, myPos);
			float dist = toPlayer.length();
			if (dist <= stats.speed && isFacingTarget(enemyPos))
				return true;
		}
		return false;
	}

	private boolean tryRangedAttack(Vector3 enemyPos) {
		Random rng = new Random();
		byte roll = (byte) rng.nextInt(100);
		// Ranged chance uses stats.mode, set per difficulty in initStats.
		if (roll <= stats.mode) {
			Vector3 toEnemy = new Vector3();
			toEnemy = null;
			Vector3 myPos = getPosition();
			toEnemy = Vector3.subtract(enemyPos, myPos);
			float dist = toEnemy.length();
			// Ranged band runs from speed up to scaleZ: 800 <= dist <= 10000.
			if (dist <= stats.scaleZ && dist >= stats.speed)
				return true;
		}
		return false;
	}

	private boolean isInFront(Vector3 eventPos) {
		Vector3 toEvent = new Vector3();
		toEvent = null;
		Vector3 myPos = getPosition();
		toEvent = Vector3.subtract(eventPos, myPos);
		float dist = toEvent.length();
		// Within scaleY (6000) and a cosine of at least scaleX (0.9848), which is roughly a
		// 10-degree half cone.
		if (dist <= stats.scaleY) {
			Vector3 dir = Vector3.normalized(toEvent);
			float dot = Vector3.dot(dir, getForward());
			if (dot >= stats.scaleX)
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
			// Schedules the follow-up frameTicks (166) before the end of the current enemy
			// animation frame.
			long frameLen = canvas.settings.frameLengths[canvas.settings.findActionIndex(motion.frame, "enemy")];
			motion.schedule(frameLen - frameTicks);
			// clock records the key restartAction will queue next: melee starts (4..6) queue 16
			// now and 128 later, (7..9) queue 32 now and 64 later.
			clock = 128;
			break;

		case 7:
		case 8:
		case 9:
			queueAction(32);
			frameLen = canvas.settings.frameLengths[canvas.settings.findActionIndex(motion.frame, "enemy")];
			motion.schedule(frameLen - frameTicks);
			clock = 64;
			break;
		}
	}

	public final void onEvent(int eventType) {
		switch (eventType) {
		default:
			break;

		case 2:
			flags &= ~0x16;
			break;

		case 11:
			alerted = false;
			queueAction(256);
			break;
		}
	}

	public final void restartAction() {
		queueAction(clock);
	}

	/**
	 * Keys other than 4, 16, 32, 64, 128 and 256 return before anything is enqueued, and
	 * currentEvent keeps its old value.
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

		case 4: // '\004'
			event.tracking = true;
			event.priority = 60;
			event.limit = 0L;
			event.range = stats.scaleY;
			event.flags = 0;
			break;

		case 256:
			event.tracking = false;
			event.priority = 100;
			event.limit = 0L;
			event.range = 30000F;
			event.flags = 0;
			break;

		case 128:
			event.tracking = false;
			event.priority = 90;
			// The limit is elapsedTime plus twice the timing frame count; flags carries
			// stats.state (20) as damage.
			event.limit = canvas.elapsedTime + motion.timing.frames * 2;
			event.range = stats.speed;
			event.flags = stats.state;
			break;

		case 16: // '\020'
			event.tracking = false;
			event.priority = 80;
			event.limit = canvas.elapsedTime + motion.timing.frames;
			event.range = stats.speed;
			event.flags = 0;
			break;

		case 64: // '@'
			// Queuing 64 clears the current motion phase before the event is built.
			motion.clearPhase(motion.phase);
			event.tracking = false;
			event.priority = 70;
			event.limit = canvas.elapsedTime + motion.timing.frames * 2;
			event.range = stats.speed;
			event.flags = 0;
			break;

		case 32: // ' '
			event.tracking = false;
			event.priority = 70;
			event.limit = canvas.elapsedTime + motion.timing.frames;
			event.range = stats.speed;
			event.flags = 0;
			break;
		}
		// A fresh copy goes to the world queue and becomes currentEvent, which updateAi checks
		// with isDue.
		PendingEvent copy = new PendingEvent(event.key, event.position, event.range, canvas.elapsedTime, event.limit,
				event.tracking, event.flags, event.priority, this);
		super.world.enqueue(copy);
		currentEvent = copy;
	}

	private void loadModel(Vector3 startPos) {
		root = new Group();
		try {
			// Only element 0 of the loaded file is used, and it is cast to World; if loading
			// fails, model stays null and find below will throw.
			model = (World) Loader.load("/res/ai_actions/Soldier.m3g")[0];
		} catch (Exception ex) {
			System.out.println((new StringBuffer("loadAgentSoldier Exception: >>>. ")).append(ex).toString());
		}
		// The skinned mesh, animation controller and polygon mode are looked up by fixed user IDs
		// in the file.
		skin = (SkinnedMesh) model.find(117);
		animController = (AnimationController) model.find(49);
		PolygonMode polyMode = new PolygonMode();
		polyMode = null;
		polyMode = (PolygonMode) model.find(73);
		polyMode.setCulling(160);
		polyMode.setShading(164);
		polyMode.setPerspectiveCorrectionEnable(false);
		// Children are moved one at a time from index 0, because removeChild shifts the rest down.
		while (((Group) model).getChildCount() > 0) {
			Node child = ((Group) model).getChild(0);
			((Group) model).removeChild(child);
			root.addChild(child);
		}

		float translation[] = new float[3];
		skin.getTranslation(translation);
		((Group) canvas.world).addChild(root);
		root = null;
		GameScreen.unloadGroup(model);
		model = null;
		createSprite(startPos);
	}

	private void createSprite(Vector3 pos) {
		try {
			spriteImage = Image.createImage("/res/ai_actions/Green1.png");
		} catch (Exception ex) {
			System.out.println((new StringBuffer("Exception : ")).append(ex).toString());
		}
		CompositingMode cm = new CompositingMode();
		cm.setBlending(64);
		Appearance sprApp = new Appearance();
		sprApp.setCompositingMode(cm);
		// Image2D format 100 is RGB in the M3G constants; the sprite is built with rendering off.
		sprite = new Sprite3D(false, new Image2D(100, spriteImage), sprApp);
		sprite.setTranslation(pos.x, 750.0f, pos.z);
		((Group) canvas.world).addChild(sprite);
		sprite.setRenderingEnable(false);
		spriteImage = null;
	}

	public final Vector3 getPosition() {
		float pos[] = new float[3];
		skin.getTranslation(pos);
		Vector3 result;
		// Position is read back from the skin's translation every call, so it reflects animation
		// moves.
		return result = new Vector3(pos);
	}

	private Vector3 getForward() {
		Transform t = new Transform();
		skin.getCompositeTransform(t);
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

	public final boolean tryReplaceAction(PendingEvent in) {
		// Equal priority also replaces, so the newest of equally ranked events wins; the method
		// always returns true even if nothing was copied.
		if (in.priority >= pending.priority) {
			pending.timestamp = in.timestamp;
			pending.limit = in.limit;
			pending.tracking = in.tracking;
			pending.next = in.next;
			pending.position = in.position;
			pending.priority = in.priority;
			pending.range = in.range;
			pending.owner = in.owner;
			pending.flags = in.flags;
			pending.sequence = in.sequence;
			pending.key = in.key;
		}
		return true;
	}

	public final boolean isFacingTarget(Vector3 targetPos) {
		Vector3 toTarget = new Vector3();
		toTarget = null;
		Vector3 heading = new Vector3();
		heading = null;
		Vector3 myPos = getPosition();
		toTarget = Vector3.subtract(targetPos, myPos);
		toTarget = Vector3.normalized(toTarget);
		heading = getForward();
		float dot = Vector3.dot(toTarget, heading);
		// stats.width 0.9781 as a cosine is about a 12-degree half cone.
		if (dot >= stats.width)
			return true;
		return false;
	}

	private void setPosition(Vector3 v) {
		skin.setTranslation(v.x, v.y, v.z);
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
		float zAngle = MotionController.angleBetween(axisZ, target);
		float xAngle = MotionController.angleBetween(axisX, target);
		float angle = 0.0f;
		angle = motion.computeAngle(zAngle);
		// The sign of the angle to the X axis picks the side of the yaw around +Y.
		if (xAngle < 0.0f)
			angle = -angle;
		skin.setOrientation(angle, 0.0f, 1.0f, 0.0f);
	}

	private void initActions() {
		initStats();
		// Bounds 22 and 12 match the 23-entry action arrays and 13-entry mask; the arrays are
		// dropped after copying.
		for (int idx = 0; idx <= 22; idx++) {
			actionSlots[idx] = new ActionSlot();
			actionSlots[idx].enabled = actionValid[idx];
			actionSlots[idx].type = actionType[idx];
			actionSlots[idx].cost = actionCost[idx];
		}

		actionValid = null;
		actionType = null;
		actionCost = null;
		for (int i = 0; i <= 12; i++)
			maskCopy[i] = mask[i];

		mask = null;
	}

	private void initStats() {
		stats = new SpriteState();
		stats.x = 0.2f;
		stats.y = 0.2f;
		stats.z = 0.0f;
		stats.rotX = 0.0f;
		stats.rotY = 0.5f;
		stats.flags = 10;
		stats.frame = 100;
		stats.hp = stats.frame;
		stats.state = 20;
		stats.scaleX = 0.9848f;
		stats.scaleY = 6000f;
		stats.scaleZ = 10000f;
		stats.speed = 800f;
		stats.width = 0.9781f;
		stats.height = 350f;
		stats.type = 1;
		// savedState selects the difficulty: 11 is the most aggressive (95/90), 10 is the middle,
		// anything else is 80/70.
		if (canvas.savedState == 11) {
			stats.mode = 95;
			stats.timer = 90;
		} else if (canvas.savedState == 10) {
			stats.mode = 85;
			stats.timer = 80;
		} else {
			stats.mode = 80;
			stats.timer = 70;
		}
	}

}
