/**
 * Plays the named animation clip for a numbered action and times it. playAction resets the primary
 * track's speed, asks the game settings to start the clip on the MotionController's primary track,
 * and mirrors it on the secondary track when fighterType is 1. It records the clip length in
 * clipLength and the start time in startTick. The owner calls tick regularly: once elapsed time
 * passes startTick plus pendingEnd, tick calls finish on the controller once; once it passes
 * startTick plus clipLength, tick calls advance. A new playAction call restarts both
 * measurements.
 */
public final class AnimationPlayer
{
	/// <summary>
	/// Reference to the game screen.
	/// </summary>
	private final GameScreen game;
	/**
	 * Provides the actor and fighterType, and receives the finish and advance callbacks from tick.
	 */
	private MotionController controller;
	
	
	/**
	 * Clip length returned when the clip was started on the primary track.
	 */
	public  int clipLength;
	
	/**
	 * Elapsed time cast to int when the clip starts; both deadlines in tick are measured from it.
	 */
	public int startTick;
	/**
	 * -1 means no pending end; any other value is an offset from startTick.
	 */
	public long pendingEnd; 	
	/**
	 * A snapshot of the controller's fighter type, taken on each playAction.
	 */
	public byte fighterType;
	/// <summary>
	/// Sets up animation values.
	/// </summary>
	/// <param name="game">Reference to the game.</param>
	public AnimationPlayer(GameScreen game,MotionController controller)
	{
		// Set before playIdle, so that the first tick cannot fire finish.
		this.pendingEnd = -1;
		this.game = game;
		this.controller = controller;
		// The controller's tracks must already exist, because playIdle starts a clip at once.
		this.playIdle();
	}

	/// <summary>
	/// Sets the animated sprite to idle.
	/// </summary>
	private void playIdle()
	{
		this.playAction(1);
  
	}

	/// <summary>
	/// Updates the animation frame.
	/// </summary>
	public final void tick()
	{
		// Example: with startTick 2000 and pendingEnd 500, finish fires when elapsed time reaches
		// 2500.
		if (this.pendingEnd != -1 && this.game.elapsedTime >= startTick + this.pendingEnd)
		{
			// Cleared before finish is called, so finish fires once, and a new pendingEnd set
			// inside finish is not erased.
			this.pendingEnd = -1;
			controller.finish();
		}

		// With startTick 2000 and clipLength 800, advance is called from elapsed time 2800
		// onward.
		if (this.game.elapsedTime >= startTick + this.clipLength)
		{
			// Nothing is reset here, so advance is called on every tick until a new playAction
			// moves startTick or changes clipLength.
			controller.advance();
		}
	}

	/// <summary>
	/// Sets the current action.
	/// </summary>
	/// <param name="activeAction">The active action.</param>
	public final void playAction(int activeAction)
	{
		// The speed is reset at the current time for every action, even one the switch ignores.
		this.controller.actor.primary.setSpeed(1.0f, (int)game.elapsedTime); 
		this.fighterType = this.controller.fighterType;
		  
		// Each case uses the same pattern with a different clip name: only the primary track's
		// result sets clipLength, and the secondary track's result is ignored.
		switch (activeAction)
		{
			case 1:
				this.clipLength = this.game.animationTable.playAction(fighterType, "actionIdle1", this.controller.actor.primary, this.game.elapsedTime);
				
				// The secondary track gets the same clip only when fighterType is 1.
				if(fighterType==1)
				this.game.animationTable.playAction(fighterType, "actionIdle1", this.controller.actor.secondary, this.game.elapsedTime);

				// Recorded after the clip starts, so both deadlines count from now.
				this.startTick = (int)this.game.elapsedTime;
				 
		
				break;
			case 2:
				this.clipLength = this.game.animationTable.playAction(fighterType, "actionIdle2",  controller.actor.primary, this.game.elapsedTime);
				
				if(fighterType==1)
					this.game.animationTable.playAction(fighterType, "actionIdle2",  controller.actor.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			case 3:
				this.clipLength = this.game.animationTable.playAction(fighterType, "actionWalkF", controller.actor.primary, this.game.elapsedTime);

				if(fighterType==1)
					this.game.animationTable.playAction(fighterType, "actionWalkF",  controller.actor.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			case 4:
				this.clipLength = this.game.animationTable.playAction(fighterType, "actionWalkB",  controller.actor.primary, this.game.elapsedTime);
				

				if(fighterType==1)
					this.game.animationTable.playAction(fighterType, "actionWalkB",  controller.actor.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			// Actions 5, 6 and 7 choose the start, return and complete clips of the first attack.
			case 5:
				this.clipLength = this.game.animationTable.playAction(fighterType, "actionAttack1Start",  controller.actor.primary, this.game.elapsedTime);
				

				if(fighterType==1)
					this.game.animationTable.playAction(fighterType, "actionAttack1Start",  controller.actor.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			case 6:
				this.clipLength = this.game.animationTable.playAction(fighterType, "actionAttack1Return",  controller.actor.primary, this.game.elapsedTime);
				

				if(fighterType==1)
					this.game.animationTable.playAction(fighterType, "actionAttack1Return",  controller.actor.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			case 7:
				this.clipLength = this.game.animationTable.playAction(fighterType, "actionAttack1Complete",  controller.actor.primary, this.game.elapsedTime);
				

				if(fighterType==1)
					this.game.animationTable.playAction(fighterType, "actionAttack1Complete",  controller.actor.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			// Actions 8, 9 and 10 do the same for the second attack.
			case 8:

				this.clipLength = this.game.animationTable.playAction(fighterType, "actionAttack2Start",  controller.actor.primary, this.game.elapsedTime);
				

				if(fighterType==1)
					this.game.animationTable.playAction(fighterType, "actionAttack2Start",  controller.actor.secondary, this.game.elapsedTime);
            
				this.startTick = (int)this.game.elapsedTime;
				break;
			case 9:
				this.clipLength = this.game.animationTable.playAction(fighterType, "actionAttack2Return",  controller.actor.primary, this.game.elapsedTime);
				

				if(fighterType==1)
					this.game.animationTable.playAction(fighterType, "actionAttack2Return",  controller.actor.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			case 10:
				this.clipLength = this.game.animationTable.playAction(fighterType, "actionAttack2Complete",  controller.actor.primary, this.game.elapsedTime);
				

				if(fighterType==1)
					this.game.animationTable.playAction(fighterType, "actionAttack2Complete",  controller.actor.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			case 11:
				 
				// On level 2, actions 11 to 13 play the Attack4 clips instead of the Attack3
				// clips.
				if (this.game.level != 2)
				{
					this.clipLength = this.game.animationTable.playAction(fighterType, "actionAttack3Start",  controller.actor.primary, this.game.elapsedTime);
					

					if(fighterType==1)
						this.game.animationTable.playAction(fighterType, "actionAttack3Start",  controller.actor.secondary, this.game.elapsedTime);
				}
				else
				{
					this.clipLength = this.game.animationTable.playAction(fighterType, "actionAttack4Start",  controller.actor.primary, this.game.elapsedTime);
					

					if(fighterType==1)
						this.game.animationTable.playAction(fighterType, "actionAttack4Start", controller.actor.secondary, this.game.elapsedTime);
				}

				this.startTick = (int)this.game.elapsedTime;
				break;
			case 12:

				if (this.game.level != 2)
				{
					this.clipLength = this.game.animationTable.playAction(fighterType, "actionAttack3Return",  controller.actor.primary, this.game.elapsedTime);
					

					if(fighterType==1)
						this.game.animationTable.playAction(fighterType, "actionAttack3Return",  controller.actor.secondary, this.game.elapsedTime);
				}
				else
				{
					this.clipLength = this.game.animationTable.playAction(fighterType, "actionAttack4Return",  controller.actor.primary, this.game.elapsedTime);
					

					if(fighterType==1)
						this.game.animationTable.playAction(fighterType, "actionAttack4Return",  controller.actor.secondary, this.game.elapsedTime);
				}

				this.startTick = (int)this.game.elapsedTime;
				break;
			case 13:

				if (this.game.level != 2)
				{
					this.clipLength = this.game.animationTable.playAction(fighterType, "actionAttack3Complete",  controller.actor.primary, this.game.elapsedTime);
					

					if(fighterType==1)
						this.game.animationTable.playAction(fighterType, "actionAttack3Complete",  controller.actor.secondary, this.game.elapsedTime);
				}
				else
				{
					this.clipLength = this.game.animationTable.playAction(fighterType, "actionAttack4Complete",  controller.actor.primary, this.game.elapsedTime);
					

					if(fighterType==1)
						this.game.animationTable.playAction(fighterType, "actionAttack4Complete",  controller.actor.secondary, this.game.elapsedTime);
				}

				this.startTick = (int)this.game.elapsedTime;
				break;
			// Actions 14 to 17 cover the two defence clips and their completions.
			case 14:
				this.clipLength = this.game.animationTable.playAction(fighterType, "actionDefence1",  controller.actor.primary, this.game.elapsedTime);
				
				if(fighterType==1)
					this.game.animationTable.playAction(fighterType, "actionDefence1",  controller.actor.secondary, this.game.elapsedTime);
			 
				this.startTick = (int)this.game.elapsedTime;
				break;
			case 15:
				this.clipLength = this.game.animationTable.playAction(fighterType, "actionDefence1Complete",  controller.actor.primary, this.game.elapsedTime);
				

				if(fighterType==1)
					this.game.animationTable.playAction(fighterType, "actionDefence1Complete",   controller.actor.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			case 16:
				this.clipLength = this.game.animationTable.playAction(fighterType, "actionDefence2",  controller.actor.primary, this.game.elapsedTime);
				

				if(fighterType==1)
					this.game.animationTable.playAction(fighterType, "actionDefence2",  controller.actor.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			case 17:
				this.clipLength = this.game.animationTable.playAction(fighterType, "actionDefence2Complete",  controller.actor.primary, this.game.elapsedTime);
				

				if(fighterType==1)
					this.game.animationTable.playAction(fighterType, "actionDefence2Complete",  controller.actor.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			case 18:
				this.clipLength = this.game.animationTable.playAction(fighterType, "actionRoll",  controller.actor.primary, this.game.elapsedTime);
				

				if(fighterType==1)
					this.game.animationTable.playAction(fighterType, "actionRoll",  controller.actor.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			case 19:
				this.clipLength = this.game.animationTable.playAction(fighterType, "actionInjury",  controller.actor.primary, this.game.elapsedTime);
				

				if(fighterType==1)
					this.game.animationTable.playAction(fighterType, "actionInjury",  controller.actor.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			// Like every other case, the die clip also times a later advance call in tick.
			case 20:
				this.clipLength = this.game.animationTable.playAction(fighterType, "actionDie",  controller.actor.primary, this.game.elapsedTime);
				

				if(fighterType==1)
					this.game.animationTable.playAction(fighterType, "actionDie",  controller.actor.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			case 21:

				this.clipLength = this.game.animationTable.playAction(fighterType, "actionSpecial",  controller.actor.primary, this.game.elapsedTime);
				

				if(fighterType==1)
					this.game.animationTable.playAction(fighterType, "actionSpecial",  controller.actor.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			// An unknown action leaves clipLength and startTick unchanged, so tick keeps timing
			// the previous clip.
			default:
				break;
		}
	}
}
