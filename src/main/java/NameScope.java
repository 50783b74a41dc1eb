/**
 * A chain of key-value scopes linked through parent, where lookup walks from this scope toward the
 * root and returns the first value whose key matches. A child therefore shadows the same key in
 * any ancestor.
 */
public final class NameScope
{
	/**
	 * Represents an empty NameScope.
	 */
	public static final NameScope EMPTY = new NameScope(null, "", "");		

	/**
	 * The parent NameScope or null.
	 */
	public NameScope parent;

	/**
	 * The string key to search for.
	 */
	public String key;

	/**
	 * The string value to map to the key.
	 */
	public String value;

	/**
	 * Initializes a <C>NameScope</C>.
	 */
	public NameScope(NameScope parent, String key, String value)
	{
		this.parent = parent;

		this.key = key;

		this.value = value;
	}

	/**
	 * Searches the <C>NameScope</C> and its parents for a corresponding mapping.
	 */
	public final String lookup(String queryKey)
	{
		NameScope nextScope = this;
		// A null queryKey throws NullPointerException on the first equals call.
		do
		{
			if (queryKey.equals(nextScope.key)) { return nextScope.value; }
			nextScope = nextScope.parent;
		} while (nextScope != null);

		// Returned when no scope in the chain has the key.
		return null;
	}
}
