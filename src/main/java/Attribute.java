/**
 * One attribute of a start tag, as StartTag keeps them in its items.
 */
public final class Attribute {
    public String name;
    public String value;

    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
