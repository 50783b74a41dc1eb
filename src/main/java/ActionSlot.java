/**
 * Plain record for one animation clip slot: priority, weight, enabled flag.
 */
public final class ActionSlot {

    public int priority;
    public byte weight;
    public boolean enabled;
}
