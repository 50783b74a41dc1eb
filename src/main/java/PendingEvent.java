/**
 * One queued event; EventEngine keeps these in its pending list, ordered by priority, and a key of 0
 * marks one for removal.
 */
public final class PendingEvent {
    public int key;
    public short sequence;
    public Actor owner;
    public Vector3 position;
    public float range;
    public long timestamp;
    public long limit;
    public boolean tracking;
    public byte damage;
    public int priority;
    public PendingEvent next;

    public PendingEvent() {
    }

    public PendingEvent(int id, Vector3 position, float range, long createdAt, long expiresAt, boolean tracking, byte damage, int priority, Actor owner) {
        this.key = id;
        this.position = position;
        this.range = range;
        this.timestamp = createdAt;
        this.limit = expiresAt;
        this.tracking = tracking;
        this.damage = damage;
        this.priority = priority;
        this.owner = owner;
    }

    /**
     * A limit of 0 means the event never expires; otherwise it is due only once the time is
     * strictly past the limit.
     */
    public final boolean isDue(float currentTime) {
        if (this.limit == 0L) {
            return false;
        }

        if (currentTime > this.limit) {
            return true;
        }

        return false;
    }
}
