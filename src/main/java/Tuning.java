/**
 * One fighter's numbers, set in its initTuning. Ranges are in world units, speeds in units per ms,
 * chances in percent. LevelDirector reads chaseRange as a clearance radius and keeps hp at 50 or
 * above.
 */
public final class Tuning {
    /** Idle loops before the second idle clip plays. */
    public byte idleLoops;
    public float forwardSpeed;
    public float backSpeed;
    public float z;
    public float rotX;
    public float rotY;
    public byte flags;
    public byte maxHp;
    public byte hp;
    /** What one hit of this fighter takes off the other's hp. */
    public byte damage;
    /** The cosine that bounds the cone in which the fighter sees an event. */
    public float viewCosine;
    public byte advanceChance;
    /** How far the fighter sees events, and how far its tracking event reaches. */
    public float viewRange;
    public byte meleeChance;
    /** How far off the fighter walks up to its enemy. */
    public float chaseRange;
    /** How far its attacks reach. */
    public float reach;
    /** The cosine that bounds the cone in which the fighter faces a target. */
    public float facingCosine;
    /** How far the player's defence events reach. */
    public float defenceRange;
}
