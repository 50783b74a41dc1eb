/**
 * A Token for a closing tag. It keeps the tag's name, the StartTag it closes and its content, and
 * stores an empty string when the content is null.
 */
public class EndTag extends Token {
    public StartTag parent;
    public String content;
    public String name;

    public EndTag(int kind, StartTag parent, String content, String name) {
        super(kind, null);
        this.parent = parent;
        this.content = content == null ? "" : content;
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    public String toString() {
        return "EndTag </" + this.name + ">";
    }
}
