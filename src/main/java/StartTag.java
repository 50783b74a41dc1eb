import java.util.Vector;

/**
 * Start-tag token (type 64): the tag's name and its attributes, which are the token's items.
 */
public class StartTag extends Token {
    public String name;
    public Vector attributes;

    public StartTag(String name, Vector attributes) {
        super(64, null);
        this.name = name;
        this.attributes = attributes;
    }

    public Vector getItems() {
        return this.attributes;
    }

    public String getName() {
        return this.name;
    }
}
