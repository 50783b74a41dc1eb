import java.util.Vector;

/**
 * Parse event with a type and text; subclasses that carry items override getItems.
 */
public class Token {

    public int index = -1;

    /**
     * Event type.
     */
    public int kind;

    /**
     * Token contents.
     */
    public String text;

    /**
     * Creates an event with the given type and contents.
     *
     * @param type event type
     * @param text event contents
     */
    public Token(int type, String text) {
        this.kind = type;
        this.text = text;
    }

    /**
     * Items are supported only where a subclass overrides this.
     */
    public Vector getItems() {
        throw new RuntimeException(
                "Method not supported for the given event type!");
    }

    /**
     * A null item list counts as zero.
     */
    public final int size() {
        Vector l;
        return (l = getItems()) == null ? 0 : l.size();
    }

    public final Attribute getItem(int index) {
        return (Attribute) getItems().elementAt(index);
    }

    public String getName() {
        return null;
    }

    /**
     * Describes the complete parse event.
     *
     * @return parse event contents
     */
    public String toString() {
        return "ParseEvent type=" + kind + " text='" + text + "'";
    }
}
