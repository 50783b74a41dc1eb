/*
 * Runs one computer-controlled fighter. It loads a skinned model and a ground shadow into the
 * canvas world and registers with the EventEngine. On each update it reacts to the single
 * highest-priority event the engine handed to onEvent: hits (128) cost health, key 64 can make it
 * back off, and tracking events (4) lead to a retreat, an attack or an approach, each started
 * through the MotionController. The controller reports action starts and ends through startAction
 * and stopAction, which become new events via queueAction and engine.enqueue. Every distance,
 * facing threshold, damage value and random chance comes from the values set in initTuning.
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

public final class Walker extends Actor
{
	/**
	 * Reference to the current canvas.
	 */
	public GameScreen canvas;				

	/**
	 * Time taken off the attack animation length when scheduling the follow-up event.
	 */
	public long followUpLead;			

	/**
	 * The pending action.
	 */
	public int pendingAction;			

	/**
	 * The state flags.
	 */
	public short stateFlags;				

	/**
	 * The dot product of the last tracking direction and the facing direction.
	 */
	public float facingDot;				

	/**
	 * The cosine between the unit Z axis and the heading.
	 */
	public float headingCosine;

	/**
	 * The cosine between the unit X axis and the heading, used for the turn direction.
	 */
	public float sideCosine;

	/**
	 * Initializes a new instance of the Walker class at the given spawn location and heading.
	 */
	public Walker(GameScreen canvas, Vector3 spawnLocation, Vector3 forward, SoundManager soundManager)
	{
		// Subtracted from the attack animation length in startAction, so the follow-up is
		// scheduled 166 time units before the clip ends.
		this.followUpLead = 166;
		this.stateFlags = 0;
		this.turnAngle = 0;

		// Holds 23 entries, indexed 0 to 22 by initTables; only action 0 is disabled.
		this.clipEnabled = new boolean[]
		{ 
			false,
			true,
			true,
			true,
			true,
			true,
			true,
			true,
			true,
			true,
			true,
			true,
			true,
			true,
			true,
			true,
			true,
			true,
			true,
			true,
			true,
			true,
			true
		};			
		
		// Copied into each slot's weight field by initTables, not into its priority field.
		this.clipWeights = new byte[] 
		{ 
			0 , 7 , 6 , 7 , 7 , 4 , 2 , 2 ,
			0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 ,
			0 , 0 , 0 ,
			6 ,
			6 , 0 , 0
		};
		
		// Holds 13 entries, all copied into hasCommand by initTables.
		this.commandEnabled = new boolean[]
		{
			false , true , true , true , true , false , false ,
			false , false , false , true ,
			true , true
		};
		
		// Copied into each slot's priority field by initTables.
		this.clipPriorities = new int[] 
		{ 
			1 , 1 , 1 , 3 , 3 , 4 , 5 , 5 ,
			1 , 1 , 1 , 1 , 1 , 1 , 4 , 5 ,
			4 , 5 ,	4 , 5 , 5 , 5 ,
			5
		};
		
		this.soundManager = soundManager;
		// The canvas must be set before loadModel and initTables, which read canvas.world and
		// canvas.difficulty.
		this.canvas = canvas;
		super.mask = 244;
		// The body must exist before setPosition and setHeading run at the end of the constructor.
		this.loadModel(spawnLocation);
		// serviceRepaints blocks until the pending repaint is painted, so the loading progress is
		// shown before the next slow step.
		canvas.loadProgress++;
		canvas.repaint();
		canvas.serviceRepaints();
		// Builds tuning, so it must run before the MotionController is created from tuning.idleLoops
		// (21).
		this.initTables(); 
		super.engine = EventEngine.getInstance();
		// From here on the engine can deliver events through onEvent.
		super.engine.addBody(this);
		// A priority-0 placeholder, so update can read currentAction.key and isDue before any
		// action has been enqueued.
		this.currentAction = new PendingEvent();
		this.currentAction.priority = 0;
		this.controller = new MotionController(canvas,canvas.fighterType,this,this.tuning.idleLoops);
		canvas.loadProgress++;
		canvas.repaint();
		canvas.serviceRepaints();
		// setHeading calls controller.turnFor, so the pose is set only after the controller
		// exists.
		this.setPosition(spawnLocation);
		this.setHeading(forward);
	}

	/**
	 * Starts controller command 11, the death.
	 */
	private void startDeath()
	{
		// When action 11 ends, stopAction(11) marks the walker dead and broadcasts event 256.
		controller.start(11, null, null);
	}


	/**
	 * Handles Update.
	 */
	public final void update()
	{
		Vector3 trackingPosition;
		// The opponent is whoever owns the pending event; queueAction later reads this field for
		// its 128 case.
		super.opponent = super.pendingEvent.owner;
		boolean countered = false;

		// The key is copied in by onEvent; 0 means nothing is pending and falls to the default
		// case.
		switch (super.pendingEvent.key)
		{
			// Incoming hit. The damage is the event's, which is tuning.damage (10) when
			// another Walker sent it, so hp goes 100 to 90.
			case 128:

				// A counter happens only while this walker's own 128 action is still running and
				// both fighters face each other within the facingCosine threshold.
				if (!super.currentAction.isDue(this.canvas.elapsedTime) && super.currentAction.key == 128)
				{
					if (this.canReachTarget(super.opponent.getPosition()) && super.opponent.canReachTarget(this.getPosition()))
					{
						countered = true;
					}
				}  
				
				if (countered)
				{
					this.controller.applyAction(this.controller.requestedClip);
					this.tuning.hp -= super.pendingEvent.damage;
					super.dirty = true;
	
					// Health never goes below 0, so the death check further down sees exactly 0.
					if (this.tuning.hp < 0) { this.tuning.hp = 0; }
					controller.start(10, null, null);
					canvas.fireMode = 2;
					canvas.fireActive = true;
				}
				else
				{
					// Without a counter, damage is taken only if the attacker faces this walker.
					if (super.opponent.canReachTarget(this.getPosition()))
					{
						canvas.fireMode = 2;
						canvas.fireActive = true;
	
						this.tuning.hp -= super.pendingEvent.damage;
						super.dirty = true;
	
						if (this.tuning.hp < 0) { this.tuning.hp = 0; }
						controller.start(10, null, null);
					}
				}
				 
				break;
	
			// Compares the owner's distance from this walker with three quarters of reach (750
			// with reach 1000).
			case 64:
	
				if (Vector3.subtract(super.pendingEvent.owner.getPosition(), this.getPosition()).length() <= (this.tuning.reach * 3.0f) / 4.0f)
				{
					this.controller.tracking = false;
					controller.start(3, null, null);
				}
				else if (!super.currentAction.isDue(this.canvas.elapsedTime) && (super.currentAction.key == 128 || super.currentAction.key == 16))
				{
					this.controller.applyAction(this.controller.requestedClip);
				}
	
				break;
	
			// Tracking event: retreat if too close, otherwise try an attack, then an approach.
			case 4:

				super.position = this.getPosition();
				Vector3 direction = Vector3.subtract(trackingPosition = super.opponent.getPosition(), super.position);

				// With reach 1000 the walker backs off when the opponent is 950 units away or
				// closer.
				if (direction.length() <= (this.tuning.reach - 50))
				{
					Vector3 finalPosition = new Vector3();
					Vector3 forward = Vector3.normalized(direction);
					// Steps a full reach directly away from the opponent: at the origin
					// with the opponent at (0,0,500), the target point is (0,0,-1000).
					finalPosition.x = super.position.x - this.tuning.reach * forward.x;
					finalPosition.y = super.position.y - this.tuning.reach * forward.y;
					finalPosition.z = super.position.z - this.tuning.reach * forward.z;
					// The facing is recomputed from the retreat point so that the walker still
					// looks at the opponent after backing away.
					forward = Vector3.normalized(Vector3.subtract(trackingPosition, finalPosition));
	
					this.controller.tracking = false;
					controller.start(3, finalPosition, forward);
				}
				else
				{
					// Bit 2 is cleared once the event position lies within 4000 units and ahead of
					// the walker.
					if (this.isInFront(super.pendingEvent.position) && this.isStunned())
					{
						this.stateFlags &= ~2;
					}

					// Attacking is tried first; an approach is considered only when the attack
					// roll or range check fails.
					if (this.tryMelee(trackingPosition))
					{
						controller.start(4, null, null);
					}
					else
					{
						// An approach is blocked while any of bits 0x2, 0x4 or 0x10 is set;
						// stopAction(2) clears all three.
						if ((this.stateFlags & 0x16) == 0 && this.tryAdvance(trackingPosition))
						{
							Vector3 finalPosition = new Vector3();
							Vector3 targetDirection = Vector3.normalized(direction);

							// Stops one reach short of the opponent: from the origin toward
							// (0,0,3000), the walker heads for (0,0,2000).
							finalPosition.x = trackingPosition.x - (targetDirection.x * this.tuning.reach);
							finalPosition.y = trackingPosition.y - (targetDirection.y * this.tuning.reach);
							finalPosition.z = trackingPosition.z - (targetDirection.z * this.tuning.reach);

							this.controller.tracking = true;
							controller.start(2, finalPosition, targetDirection);
						}
					}
				}

				break;

			default:
				break;
		}
		
		// Runs after every case, including the default one, so action 11 is restarted on each
		// update while hp stays at 0.
		if (this.tuning.hp <= 0) { this.startDeath(); }
		// Resetting the priority to 0 lets onEvent accept any event on the next frame.
		super.pendingEvent.key = 0;
		super.pendingEvent.priority = 0;
	}

	/**
	 * Resynchronizes the controller and refreshes the cached position.
	 */
	public final void syncPosition()
	{
		this.controller.resync();
		// Reads the body translation again after the controller has moved it.
		super.position = this.getPosition();
	}

	/**
	 * Sets the position and forward direction.
	 */
	public final void spawnAt(Vector3 nextTranslation, Vector3 forward)
	{
		super.dirty = true;
		// The caller's vector is stored, not copied.
		super.position = nextTranslation;
		this.setPosition(nextTranslation);
		this.setHeading(forward);
		super.shadow.setTranslation(nextTranslation.x, 350.0f, nextTranslation.z);

		// Resets the controller to action 1 and restarts its wait counter.
		this.controller.requestedClip = 1;
		this.controller.command = 1;
		this.controller.currentClip = 1;
		this.controller.idleLoopsLeft = this.controller.idleLoops;
		// Restores full health (maxHp is 100) and registers the body with the engine again.
		this.tuning.hp = this.tuning.maxHp;
		super.engine.addBody(this);

		// Scales a copy, so the caller's forward vector, a path normal that later respawns use
		// again, stays a unit vector.
		forward = new Vector3(forward.x, forward.y, forward.z);
		forward.x *= 1000.0f;
		forward.y *= 1000.0f;
		forward.z *= 1000.0f;
		// The walk target lies 1000 units ahead along the given heading.
		Vector3 finalPosition = Vector3.add(nextTranslation, forward);

		this.controller.tracking = true;
		controller.start(2, finalPosition, null);
	}

	/**
	 * Indicates if state flag 2 is set.
	 */
	private boolean isStunned()
	{
		// Bit 2 is only ever cleared in this class, in update.
		if ((this.stateFlags & 2) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Rolls for an attack and checks the range and facing towards the tracking position.
	 */
	private boolean tryMelee(Vector3 trackingPosition)
	{
		Vector3 range;

		// nextInt(100) yields 0 to 99, which fits in a byte. With meleeChance 75 the roll passes for 76
		// of the 100 values.
		this.randomRoll = (byte)(new Random().nextInt(100));
		if (this.randomRoll <= this.tuning.meleeChance)
		{
			range = Vector3.subtract(trackingPosition, this.getPosition());

			if (range.length() <= this.tuning.reach)
			{
				// Succeeds only for distances in (750, 1000] with reach 1000, and only while
				// facing the target.
				if (range.length() > (this.tuning.reach - this.tuning.reach / 4.0f) && this.canReachTarget(trackingPosition))
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Rolls for an advance and checks the range to the tracking position.
	 */
	private boolean tryAdvance(Vector3 trackingPosition)
	{
		Vector3 range;

		this.randomRoll = (byte)(new Random().nextInt(100));
		// With advanceChance 80 the roll passes for 81 of the 100 values.
		if (this.randomRoll <= this.tuning.advanceChance)
		{
			range = Vector3.subtract(trackingPosition, this.getPosition());

			// Succeeds for distances from 1000 (reach) up to 6000 (chaseRange).
			if (range.length() <= this.tuning.chaseRange)
			{
				if (range.length() >= this.tuning.reach)
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Determines if the specified position is close enough and in front of the AI.
	 */
	private boolean isInFront(Vector3 position)
	{
		Vector3 range = Vector3.subtract(position, this.getPosition());

		// viewRange sets the distance (4000) and viewCosine (0.9848) the minimum dot product with the
		// facing.
		if (range.length() <= this.tuning.viewRange)
		{
			if (Vector3.dot(Vector3.normalized(range), this.getFacing()) >= this.tuning.viewCosine)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Handles the start of the specified controller action.
	 */
	public final void startAction(int action)
	{
		// Only attack actions 4 to 6 produce an event here; other starts are ignored.
		switch (action)
		{
			case 4:
			case 5:
			case 6:

				this.queueAction(16);
				// The clip length comes from the settings table, looked up by the controller's
				// action type under the "insect" set.
				long attack2Duration = canvas.animationTable.clipLengths[canvas.animationTable.findActionIndex(this.controller.currentClip, "insect")];
				// With a clip length of 1000 the follow-up is scheduled at 834.
				this.controller.scheduleAt(attack2Duration - this.followUpLead);
				// repeatAction sends this key, so the follow-up becomes a hit event.
				this.pendingAction = 128;

				break;

			default:
				break;
		}
	}

	/**
	 * Handles the end of the specified controller action.
	 */
	public final void stopAction(int action)
	{
		switch (action)
		{
			// Returning here has the same effect as breaking, since nothing follows the switch.
			case 2:
				this.stateFlags &= ~0x16;
				return;
			case 11:
				// Death is marked before the 256 event goes out.
				super.alive = false;
				this.queueAction(256);
				break;
			default:
				break;
		}
	}

	/**
	 * Repeats the last pending action.
	 */
	public final void repeatAction()
	{
		// Before any attack has started, pendingAction is 0, and queueAction then returns without
		// enqueuing anything.
		this.queueAction(this.pendingAction);
	}

	/**
	 * Builds an event of the given kind and hands it to the engine.
	 */
	private void queueAction(int eventKey)
	{
		// A scratch event whose fields are then passed to the PendingEvent constructor below.
		PendingEvent triggerEvent = new PendingEvent();
		triggerEvent.key = eventKey;
		triggerEvent.owner = this;
		triggerEvent.position = this.getPosition();
		triggerEvent.timestamp = this.canvas.elapsedTime;

		// Unknown keys return early, so nothing is enqueued and currentAction is left unchanged.
		switch (eventKey)
		{
			case 4:
				triggerEvent.tracking = true;
				// Tracking event: reaches viewRange (4000) with no time limit.
				triggerEvent.priority = 60;
				triggerEvent.limit = 0;
				triggerEvent.range = this.tuning.viewRange;
				triggerEvent.damage = 0;
				break;

			case 16:
				triggerEvent.tracking = false;
				triggerEvent.priority = 80;
				// Lasts one animation length from now.
				triggerEvent.limit = this.canvas.elapsedTime + this.controller.animation.clipLength;
				triggerEvent.range = this.tuning.reach;
				triggerEvent.damage = 0;
				break;

			case 128:
				// The attack is applied only when the last opponent lies inside the facing
				// threshold.
				if (this.canReachTarget(super.opponent.getPosition()))
				{
					controller.applyAction(this.controller.requestedClip);
				}
				triggerEvent.tracking = false;
				triggerEvent.priority = 90;
				// Stays valid for twice the animation length; damage (10) is what
				// receivers subtract from hp.
				triggerEvent.limit = this.canvas.elapsedTime + (this.controller.animation.clipLength * 2);
				triggerEvent.range = this.tuning.reach;
				triggerEvent.damage = this.tuning.damage;
				break;

			case 256:
				triggerEvent.tracking = false;
				triggerEvent.priority = 100;
				triggerEvent.limit = 0;
				// Death broadcast: highest priority (100) and a 30000 reach.
				triggerEvent.range = 30000.0f;
				triggerEvent.damage = 0;
				break;

			default:
				return;
		}

		PendingEvent newEvent = new PendingEvent(
			triggerEvent.key,
			triggerEvent.position,
			triggerEvent.range,
			this.canvas.elapsedTime,
			triggerEvent.limit,
			triggerEvent.tracking,
			triggerEvent.damage,
			triggerEvent.priority,
			this);

		super.engine.enqueue(newEvent);
		// update checks this event with isDue and key to decide whether a counter is possible.
		this.currentAction = newEvent;
	}

	/**
	 * Loads the model.
	 */
	private void loadModel(Vector3 spawnLocation)
	{
		super.bodyGroup = new Group();				
		
		try
		{
			// The first root object in the file is used as a World.
			super.bodyWorld = ((World)(Loader.load("/res/ai_actions/Kida.m3g")[0]));
		}
		catch (Exception exception)
		{
		}
		// The mesh, animation controller and polygon mode are fetched by their user IDs in the
		// loaded file.
		super.bodyMesh = (SkinnedMesh)(super.bodyWorld.find(137));
		super.primary = (AnimationController)(super.bodyWorld.find(62));
		
		PolygonMode polygonMode = (PolygonMode)(super.bodyWorld.find(96));
		// Any Appearance in the loaded scene that shares this PolygonMode gets back-face culling
		// and flat shading.
		polygonMode.setCulling(PolygonMode.CULL_BACK);
		polygonMode.setShading(PolygonMode.SHADE_FLAT);
		polygonMode.setPerspectiveCorrectionEnable(false);

		// Move the loaded scene's children into the actor's own group.
		while (super.bodyWorld.getChildCount() > 0)
		{
			// Child 0 is taken each time because removing a child shifts the rest down. M3G
			// refuses a node that already has a parent, so it is removed before it is added.
			Node child = (super.bodyWorld.getChild(0));
			super.bodyWorld.removeChild(child);
			super.bodyGroup.addChild(child);
		}
		this.canvas.world.addChild(super.bodyGroup);

		// Only body and animator stay referenced; the loaded world and the root reference are
		// dropped.
		super.bodyGroup = null;
		GameScreen.unloadGroup(super.bodyWorld);
		super.bodyWorld = null;
		this.createShadow(spawnLocation);
	}

	/**
	 * Gets the current position.
	 */
	public final Vector3 getPosition()
	{
		// Reads only the body's own translation, not its world position, and returns a new vector
		// on each call.
		float[] translation = new float[3];
		super.bodyMesh.getTranslation(translation);
		Vector3 position = new Vector3(translation);
		return position;
	}

	/**
	 * Gets the forward direction.
	 */
	private Vector3 getFacing()
	{
		Transform matrix = new Transform();
		super.bodyMesh.getCompositeTransform(matrix);
		float[] floatMatrix = new float[16];
		// The matrix is row-major, so elements 2, 6 and 10 are the third column: the body's local
		// Z axis. It is unit length only if the body has no scale.
		matrix.get(floatMatrix);
		Vector3 forward = new Vector3();
		forward.x = floatMatrix[2];
		forward.y = floatMatrix[6];
		forward.z = floatMatrix[10];

		return forward;
	}

	/**
	 * Takes over the given event if its priority is at least that of the pending one.
	 */
	public final boolean onEvent(PendingEvent stateArgs)
	{
		// Because the test is >=, an event of equal priority replaces the pending one.
		if (stateArgs.priority >= super.pendingEvent.priority)
		{
			super.pendingEvent.timestamp = stateArgs.timestamp;
			super.pendingEvent.limit = stateArgs.limit;
			super.pendingEvent.tracking = stateArgs.tracking;
			super.pendingEvent.next = stateArgs.next;
			super.pendingEvent.position = stateArgs.position;
			super.pendingEvent.priority = stateArgs.priority;
			super.pendingEvent.range = stateArgs.range;
			super.pendingEvent.owner = stateArgs.owner;
			super.pendingEvent.damage = stateArgs.damage;
			super.pendingEvent.sequence = stateArgs.sequence;
			super.pendingEvent.key = stateArgs.key;
		}
		// Returns true whether or not the event was taken.
		return true;
	}

	/**
	 * Indicates if the specified target can be reached, based on the current forward direction.
	 */
	public final boolean canReachTarget(Vector3 trackingPosition)
	{
		
		Vector3 trackingVector = Vector3.subtract(trackingPosition, this.getPosition());
		// The facing vector is not normalized here, so the threshold assumes the body has no
		// scale.
		trackingVector = Vector3.normalized(trackingVector);
		Vector3 facingDirection = this.getFacing();

		// Stored as a side effect on every call, including calls from update and queueAction.
		this.facingDot = Vector3.dot(trackingVector, facingDirection);

		if (this.facingDot >= this.tuning.facingCosine)
		{
			return true; 
		} 

		return false;
	}

	/**
	 * Sets the position.
	 */
	private void setPosition(Vector3 nextTranslation)
	{
		super.bodyMesh.setTranslation(nextTranslation.x, nextTranslation.y, nextTranslation.z);
	}

	/**
	 * Sets the forward direction.
	 */
	private void setHeading(Vector3 forward)
	{
		Vector3 axisZ = new Vector3();
		Vector3 axisX = new Vector3();
		axisX.x = 1.0f; axisX.y = 0.0f; axisX.z = 0.0f;
		axisZ.x = 0.0f; axisZ.y = 0.0f; axisZ.z = 1.0f;

		this.headingCosine = MotionController.cosineBetween(axisZ, forward);
		this.sideCosine = MotionController.cosineBetween(axisX, forward);
		// turnFor maps the angle from the Z axis to a turn; the angle from the X axis is used only
		// for its sign, to mirror that turn.
		this.turnAngle = this.controller.turnFor(this.headingCosine);

		// The result is applied as a rotation about the Y axis; M3G's setOrientation takes
		// degrees.
		if (this.sideCosine < 0) { this.turnAngle = -this.turnAngle; }

		super.bodyMesh.setOrientation(this.turnAngle, 0.0f, 1.0f, 0.0f);
	}

	/**
	 * Initializes the action tables.
	 */
	private void initTables()
	{
		// Runs first so that tuning exists before anything else uses it.
		this.initTuning();

		// Runs 0 to 22 inclusive, so all three arrays need at least 23 entries.
		for (int i = 0; i <= 22; i++)
		{
			super.clipSlots[i] = new ActionSlot();
			super.clipSlots[i].enabled = this.clipEnabled[i];
			super.clipSlots[i].priority = this.clipPriorities[i];
			super.clipSlots[i].weight = this.clipWeights[i];
		}

		// The tables are released after copying, so this method can run only once.
		this.clipEnabled = null;
		this.clipPriorities = null;
		this.clipWeights = null;

		// Copies entries 0 to 12 inclusive; commandEnabled needs 13 entries.
		for (int i = 0; i <= 12; i++)
		{
			super.hasCommand[i] = this.commandEnabled[i];
		}

		this.commandEnabled = null;
	}

	/**
	 * Creates a shadow.
	 */
	private void createShadow(Vector3 spawnLocation)
	{
		
		try
		{
			super.shadowImage = Image.createImage("/res/ai_actions/Green1.png"); 
		}
		catch (Exception exception)
		{
			System.out.println("Exception : " + exception);
		}
		CompositingMode compMode = new CompositingMode();
		// Alpha blending lets the image's transparent pixels show the ground through.
		compMode.setBlending(CompositingMode.ALPHA);	
		Appearance app = new Appearance();
		app.setCompositingMode(compMode);
		// The false argument makes the sprite unscaled.
		super.shadow = new Sprite3D(false,new Image2D(Image2D.RGBA,super.shadowImage),app);
		
		super.shadow.setTranslation(spawnLocation.x, 350.0f, spawnLocation.z);
		this.canvas.world.addChild(super.shadow);

		super.shadow.setRenderingEnable(false);

		super.shadowImage = null;
	}

	/**
	 * Initiates tuning information
	 */
	private void initTuning()
	{
		this.tuning = new Tuning();
		// reach (1000) is the base unit for every range in update, tryMelee and tryAdvance.
		this.tuning.forwardSpeed = 1.0f / 5.0f;
		this.tuning.backSpeed = 1.0f / 5.0f;
		this.tuning.z = 0.0f / 5.0f;
		this.tuning.rotX = 3.0f / 5.0f;
		this.tuning.rotY = 10.0f / 20.0f;
		this.tuning.flags = 15;
		// maxHp is both the starting health and the value spawnAt restores.
		this.tuning.maxHp = 100;
		this.tuning.hp = this.tuning.maxHp;
		// damage is what is carried in this walker's 128 events.
		this.tuning.damage = 10;
		// viewCosine and facingCosine are dot-product thresholds for isInFront and canReachTarget.
		this.tuning.viewCosine = 0.9848f;
		this.tuning.viewRange = 4000;
		this.tuning.chaseRange = 6000;
		this.tuning.reach = 1000;
		this.tuning.facingCosine = 0.9781f;
		this.tuning.defenceRange = 350.0f;
		this.tuning.idleLoops = 21;

		// Higher chances of advance and attack: difficulty 11 gives 96% and
		// 91%, 10 gives 86% and 81%, and any other value 81% and 76%.
		if (this.canvas.difficulty == 11)
		{
			this.tuning.advanceChance = 95;
			this.tuning.meleeChance = 90;
		}
		else if (this.canvas.difficulty == 10)
		{
			this.tuning.advanceChance = 85;
			this.tuning.meleeChance = 80;
		}
		else
		{
			this.tuning.advanceChance = 80;
			this.tuning.meleeChance = 75;
		}
	}

	/**
	 * Which clips the walker has.
	 */
	public boolean[] clipEnabled;

	/**
	 * Which commands the walker has.
	 */
	public boolean[] commandEnabled;

	/**
	 * Each clip's weight.
	 */
	public byte[] clipWeights;

	/**
	 * How hard each clip is to cut short.
	 */
	public int[] clipPriorities;

	/**
	 * The last random roll.
	 */
	public byte randomRoll;

	/**
	 * The turn angle.
	 */
	public float turnAngle;
}
