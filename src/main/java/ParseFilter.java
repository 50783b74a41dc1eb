/**
 * Base class for all parse filters.
 */
public abstract class ParseFilter {

    /**
     * Filters start enabled.
     */
    public boolean enabled;

    public ParseFilter() {
        this.enabled = true;
    }
}
