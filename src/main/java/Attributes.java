/**
 * One attribute of a start tag, as Document keeps them in its items.
 */
public final class Attributes {
    public String name;
    public String value;

    public Attributes(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
