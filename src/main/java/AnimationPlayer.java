/**
 * Plays the named animation clip for a numbered action and times it. playAction resets the primary
 * track's speed, asks the game settings to start the clip on the MotionController's primary track,
 * and mirrors it on the secondary track when sideFlag is 1. It records the clip length in
 * currentTrack and the start time in startTick. The owner calls tick regularly: once elapsed time
 * passes startTick plus pendingEnd, tick calls finish on the controller once; once it passes
 * startTick plus currentTrack, tick calls advance. A new playAction call restarts both
 * measurements.
 */
public final class AnimationPlayer
{
	/// <summary>
	/// Reference to the game screen.
	/// </summary>
	private final GameScreen game;
	/**
	 * Provides the tracks and sideFlag, and receives the finish and advance callbacks from tick.
	 */
	private MotionController player;
	
	
	/**
	 * Clip length returned when the clip was started on the primary track.
	 */
	public  int currentTrack;
	
	/**
	 * Elapsed time cast to int when the clip starts; both deadlines in tick are measured from it.
	 */
	public int startTick;
	/**
	 * -1 means no pending end; any other value is an offset from startTick.
	 */
	public long pendingEnd; 	
	/**
	 * A snapshot of the controller's flag, taken on each playAction.
	 */
	public byte sideFlag;
	/// <summary>
	/// Sets up animation values.
	/// </summary>
	/// <param name="game">Reference to the game.</param>
	public AnimationPlayer(GameScreen game,MotionController player)
	{
		// Set before playIdle, so that the first tick cannot fire finish.
		this.pendingEnd = -1;
		this.game = game;
		this.player = player;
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
		if (this.pendingEnd != -1 && this.game.elapsedTime >= (long)(startTick + this.pendingEnd))
		{
			// Cleared before finish is called, so finish fires once, and a new pendingEnd set
			// inside finish is not erased.
			this.pendingEnd = -1;
			player.finish();
		}

		// With startTick 2000 and currentTrack 800, advance is called from elapsed time 2800
		// onward.
		if (this.game.elapsedTime >= (long)(startTick + this.currentTrack))
		{
			// Nothing is reset here, so advance is called on every tick until a new playAction
			// moves startTick or changes currentTrack.
			player.advance();
		}
	}

	/// <summary>
	/// Sets the current action.
	/// </summary>
	/// <param name="activeAction">The active action.</param>
	public final void playAction(int activeAction)
	{
		// The speed is reset at the current time for every action, even one the switch ignores.
		this.player.tracks.primary.setSpeed(1.0f, (int)game.elapsedTime); 
		this.sideFlag = this.player.sideFlag;
		  
		// Each case uses the same pattern with a different clip name: only the primary track's
		// result sets currentTrack, and the secondary track's result is ignored.
		switch (activeAction)
		{
			case 1:
				this.currentTrack = this.game.settings.playAction(sideFlag, "actionIdle1", this.player.tracks.primary, this.game.elapsedTime);
				
				// The secondary track gets the same clip only when sideFlag is 1.
				if(sideFlag==1)
				this.game.settings.playAction(sideFlag, "actionIdle1", this.player.tracks.secondary, this.game.elapsedTime);

				// Recorded after the clip starts, so both deadlines count from now.
				this.startTick = (int)this.game.elapsedTime;
				 
		
				break;
			case 2:
				this.currentTrack = this.game.settings.playAction(sideFlag, "actionIdle2",  player.tracks.primary, this.game.elapsedTime);
				
				if(sideFlag==1)
					this.game.settings.playAction(sideFlag, "actionIdle2",  player.tracks.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			case 3:
				this.currentTrack = this.game.settings.playAction(sideFlag, "actionWalkF", player.tracks.primary, this.game.elapsedTime);

				if(sideFlag==1)
					this.game.settings.playAction(sideFlag, "actionWalkF",  player.tracks.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			case 4:
				this.currentTrack = this.game.settings.playAction(sideFlag, "actionWalkB",  player.tracks.primary, this.game.elapsedTime);
				

				if(sideFlag==1)
					this.game.settings.playAction(sideFlag, "actionWalkB",  player.tracks.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			// Actions 5, 6 and 7 choose the start, return and complete clips of the first attack.
			case 5:
				this.currentTrack = this.game.settings.playAction(sideFlag, "actionAttack1Start",  player.tracks.primary, this.game.elapsedTime);
				

				if(sideFlag==1)
					this.game.settings.playAction(sideFlag, "actionAttack1Start",  player.tracks.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			case 6:
				this.currentTrack = this.game.settings.playAction(sideFlag, "actionAttack1Return",  player.tracks.primary, this.game.elapsedTime);
				

				if(sideFlag==1)
					this.game.settings.playAction(sideFlag, "actionAttack1Return",  player.tracks.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			case 7:
				this.currentTrack = this.game.settings.playAction(sideFlag, "actionAttack1Complete",  player.tracks.primary, this.game.elapsedTime);
				

				if(sideFlag==1)
					this.game.settings.playAction(sideFlag, "actionAttack1Complete",  player.tracks.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			// Actions 8, 9 and 10 do the same for the second attack.
			case 8:

				this.currentTrack = this.game.settings.playAction(sideFlag, "actionAttack2Start",  player.tracks.primary, this.game.elapsedTime);
				

				if(sideFlag==1)
					this.game.settings.playAction(sideFlag, "actionAttack2Start",  player.tracks.secondary, this.game.elapsedTime);
            
				this.startTick = (int)this.game.elapsedTime;
				break;
			case 9:
				this.currentTrack = this.game.settings.playAction(sideFlag, "actionAttack2Return",  player.tracks.primary, this.game.elapsedTime);
				

				if(sideFlag==1)
					this.game.settings.playAction(sideFlag, "actionAttack2Return",  player.tracks.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			case 10:
				this.currentTrack = this.game.settings.playAction(sideFlag, "actionAttack2Complete",  player.tracks.primary, this.game.elapsedTime);
				

				if(sideFlag==1)
					this.game.settings.playAction(sideFlag, "actionAttack2Complete",  player.tracks.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			case 11:
				 
				// On level 2, actions 11 to 13 play the Attack4 clips instead of the Attack3
				// clips.
				if (this.game.level != 2)
				{
					this.currentTrack = this.game.settings.playAction(sideFlag, "actionAttack3Start",  player.tracks.primary, this.game.elapsedTime);
					

					if(sideFlag==1)
						this.game.settings.playAction(sideFlag, "actionAttack3Start",  player.tracks.secondary, this.game.elapsedTime);
				}
				else
				{
					this.currentTrack = this.game.settings.playAction(sideFlag, "actionAttack4Start",  player.tracks.primary, this.game.elapsedTime);
					

					if(sideFlag==1)
						this.game.settings.playAction(sideFlag, "actionAttack4Start", player.tracks.secondary, this.game.elapsedTime);
				}

				this.startTick = (int)this.game.elapsedTime;
				break;
			case 12:

				if (this.game.level != 2)
				{
					this.currentTrack = this.game.settings.playAction(sideFlag, "actionAttack3Return",  player.tracks.primary, this.game.elapsedTime);
					

					if(sideFlag==1)
						this.game.settings.playAction(sideFlag, "actionAttack3Return",  player.tracks.secondary, this.game.elapsedTime);
				}
				else
				{
					this.currentTrack = this.game.settings.playAction(sideFlag, "actionAttack4Return",  player.tracks.primary, this.game.elapsedTime);
					

					if(sideFlag==1)
						this.game.settings.playAction(sideFlag, "actionAttack4Return",  player.tracks.secondary, this.game.elapsedTime);
				}

				this.startTick = (int)this.game.elapsedTime;
				break;
			case 13:

				if (this.game.level != 2)
				{
					this.currentTrack = this.game.settings.playAction(sideFlag, "actionAttack3Complete",  player.tracks.primary, this.game.elapsedTime);
					

					if(sideFlag==1)
						this.game.settings.playAction(sideFlag, "actionAttack3Complete",  player.tracks.secondary, this.game.elapsedTime);
				}
				else
				{
					this.currentTrack = this.game.settings.playAction(sideFlag, "actionAttack4Complete",  player.tracks.primary, this.game.elapsedTime);
					

					if(sideFlag==1)
						this.game.settings.playAction(sideFlag, "actionAttack4Complete",  player.tracks.secondary, this.game.elapsedTime);
				}

				this.startTick = (int)this.game.elapsedTime;
				break;
			// Actions 14 to 17 cover the two defence clips and their completions.
			case 14:
				this.currentTrack = this.game.settings.playAction(sideFlag, "actionDefence1",  player.tracks.primary, this.game.elapsedTime);
				
				if(sideFlag==1)
					this.game.settings.playAction(sideFlag, "actionDefence1",  player.tracks.secondary, this.game.elapsedTime);
			 
				this.startTick = (int)this.game.elapsedTime;
				break;
			case 15:
				this.currentTrack = this.game.settings.playAction(sideFlag, "actionDefence1Complete",  player.tracks.primary, this.game.elapsedTime);
				

				if(sideFlag==1)
					this.game.settings.playAction(sideFlag, "actionDefence1Complete",   player.tracks.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			case 16:
				this.currentTrack = this.game.settings.playAction(sideFlag, "actionDefence2",  player.tracks.primary, this.game.elapsedTime);
				

				if(sideFlag==1)
					this.game.settings.playAction(sideFlag, "actionDefence2",  player.tracks.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			case 17:
				this.currentTrack = this.game.settings.playAction(sideFlag, "actionDefence2Complete",  player.tracks.primary, this.game.elapsedTime);
				

				if(sideFlag==1)
					this.game.settings.playAction(sideFlag, "actionDefence2Complete",  player.tracks.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			case 18:
				this.currentTrack = this.game.settings.playAction(sideFlag, "actionRoll",  player.tracks.primary, this.game.elapsedTime);
				

				if(sideFlag==1)
					this.game.settings.playAction(sideFlag, "actionRoll",  player.tracks.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			case 19:
				this.currentTrack = this.game.settings.playAction(sideFlag, "actionInjury",  player.tracks.primary, this.game.elapsedTime);
				

				if(sideFlag==1)
					this.game.settings.playAction(sideFlag, "actionInjury",  player.tracks.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			// Like every other case, the die clip also times a later advance call in tick.
			case 20:
				this.currentTrack = this.game.settings.playAction(sideFlag, "actionDie",  player.tracks.primary, this.game.elapsedTime);
				

				if(sideFlag==1)
					this.game.settings.playAction(sideFlag, "actionDie",  player.tracks.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			case 21:

				this.currentTrack = this.game.settings.playAction(sideFlag, "actionSpecial",  player.tracks.primary, this.game.elapsedTime);
				

				if(sideFlag==1)
					this.game.settings.playAction(sideFlag, "actionSpecial",  player.tracks.secondary, this.game.elapsedTime);

				this.startTick = (int)this.game.elapsedTime;
				break;
			// An unknown action leaves currentTrack and startTick unchanged, so tick keeps timing
			// the previous clip.
			default:
				break;
		}
	}
}
