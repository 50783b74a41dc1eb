/*
 * A single shared engine keeps a list of registered actors and a list of pending events ordered by
 * descending priority, and delivers events to actors that are near enough. The update method first
 * drops expired events, then checks each actor whose nextTime has passed against the remaining
 * events. An event reaches an actor when its key shares a bit with the actor's mask, its owner is
 * another actor, and the two positions are within the event's range. Actor ids and event sequence
 * numbers both come from one shared short counter.
 */
import java.util.Vector;

public final class EventEngine {
    /**
     * Events kept in descending priority order by enqueue.
     */
    public Vector pending = null;
    public Vector bodies = null;
    /**
     * Java short arithmetic makes this wrap from 32767 to -32768.
     */
    private short idCounter = 0;
    private static EventEngine instance = new EventEngine();
    public long interval = 200L;

    private EventEngine() {
        this.pending = new Vector();
        this.bodies = new Vector();
    }

    public static EventEngine getInstance() {
        return instance;
    }

    /**
     * Compares with equals rather than by id, so a duplicate returns false and keeps its existing
     * id; only a new actor is appended and given an id.
     */
    public final boolean addBody(Actor body) {
        boolean isNew = true;

        for (byte index = 0; index < this.bodies.size(); ++index) {
            Actor existingBody = (Actor) this.bodies.elementAt(index);
            if (existingBody.equals(body)) {
                isNew = false;
                break;
            }
        }

        if (isNew) {
            this.bodies.addElement(body);
            body.actorId = this.nextId();
        }

        return isNew;
    }

    /**
     * Inserts the event before the first queued event of strictly lower priority, so equal
     * priorities keep arrival order; with priorities [5,3,3], a new 4 goes to index 1 and a new 3
     * is appended at index 3.
     */
    public final short enqueue(PendingEvent event) {
        short newId = this.nextId();
        event.sequence = newId;
        if (!this.pending.isEmpty()) {
            // Runs one step past the last index so that the id == size branch appends the event
            // when no lower priority is found.
            for (byte id = 0; id <= this.pending.size(); ++id) {
                if (id == this.pending.size()) {
                    this.pending.insertElementAt(event, id);
                    break;
                }

                PendingEvent queued = (PendingEvent) this.pending.elementAt(id);
                if (event.priority > queued.priority) {
                    this.pending.insertElementAt(event, id);
                    break;
                }
            }
        } else {
            this.pending.addElement(event);
        }

        return newId;
    }

    private short nextId() {
        return this.idCounter++;
    }

    /**
     * Removes only the first event whose sequence matches, the value enqueue returned; an unknown
     * sequence leaves the list unchanged.
     */
    public final void removeEvent(int sequence) {
        byte size = (byte) this.pending.size();

        for (byte index = 0; index < size; ++index) {
            PendingEvent event = (PendingEvent) this.pending.elementAt(index);
            if (event.sequence == sequence) {
                this.pending.removeElementAt(index);
                break;
            }
        }

    }

    /**
     * Matches actors by actorId, removes that actor's events from pending, then removes the actor
     * itself.
     */
    public final void removeBody(Actor actor) {
        byte bCount = (byte) this.bodies.size();
        byte wCount = (byte) this.pending.size();

        for (byte bodyIndex = 0; bodyIndex < bCount; ++bodyIndex) {
            Actor current = (Actor) this.bodies.elementAt(bodyIndex);
            if (actor.actorId == current.actorId) {

                for (byte eventIndex = 0; eventIndex < wCount; ++eventIndex) {
                    PendingEvent event = (PendingEvent) this.pending.elementAt(eventIndex);
                    if (current.actorId == event.owner.actorId) {
                        this.pending.removeElementAt(eventIndex);
                        // After a removal the next event shifts into this slot, so stepping the
                        // index and count back makes it checked next.
                        if (eventIndex + 1 != wCount) {
                            --wCount;
                            --eventIndex;
                        }
                    }
                }

                this.bodies.removeElementAt(bodyIndex);
                break;
            }
        }

    }

    /**
     * Marks events whose limit has passed by setting key to 0; isDue never reports an event with
     * limit 0.
     */
    private void expire(long time) {


        for (byte index = 0; index < this.pending.size(); ++index) {

            PendingEvent event = (PendingEvent) this.pending.elementAt(index);

            if (event.isDue(time))
            {
                event.key = 0;
            }
        }

        this.removeCancelled();


    }

    /**
     * Removes the first event whose key is 0 and then stops, so one call drops at most one event.
     */
    private void removeCancelled() {
        byte count = (byte) this.pending.size();

        for (byte index = 0; index < count; ++index) {

            PendingEvent event = (PendingEvent) this.pending.elementAt(index);

            if (event.key == 0)
            {
                this.pending.removeElementAt(index);
                break;
            }
        }
    }

    public final void update(long time) {
        Vector3 delta = null;
        this.expire(time);
        byte bCnt = (byte) this.bodies.size();
        byte eCnt = (byte) this.pending.size();



        for (byte bodyIndex = 0; bodyIndex < bCnt; ++bodyIndex)

        {
            Actor body = (Actor) this.bodies.elementAt(bodyIndex);

            if (time > body.nextTime) {
                for (byte eventIndex = 0; eventIndex < eCnt; ++eventIndex) {
                    PendingEvent event = (PendingEvent) this.pending.elementAt(eventIndex);
                    // A key of 0 matches no mask, and an actor never receives events it owns.
                    if ((body.mask & event.key) != 0 && body.actorId != event.owner.actorId) {

                        delta = Vector3.subtract(body.getPosition(), event.owner.getPosition());
                        float distance = delta.length();
                        // For an owner at (0,0,0) and a body at (3,4,0) the distance is 5, so
                        // range 6 reaches the body and range 5 does not; a true result from
                        // onEvent ends the scan for this actor.
                        if (distance < event.range && body.onEvent(event)) {
                            break;
                        }
                    }
                }

                // Runs for every actor past its nextTime, whether or not an event was accepted.
                body.syncPosition();
            }
        }


    }

    /**
     * Copies the position into every tracking event the actor owns, once the actor is found
     * registered.
     */
    public final void syncPosition(Actor actor, Vector3 pos) {
        byte bCnt = (byte) this.bodies.size();

        for (byte index = 0; index < bCnt; ++index) {
            if (((Actor) this.bodies.elementAt(index)).actorId == actor.actorId) {
                byte eCnt = (byte) this.pending.size();

                for (byte eventIndex = 0; eventIndex < eCnt; ++eventIndex) {
                    PendingEvent event = (PendingEvent) this.pending.elementAt(eventIndex);
                    // Writes into the event's existing position object instead of replacing it, so
                    // a tracking event needs a non-null position.
                    if (event.tracking && event.owner.actorId == actor.actorId) {
                        event.position.x = pos.x;
                        event.position.y = pos.y;
                        event.position.z = pos.z;
                    }
                }
            }
        }

    }
}
