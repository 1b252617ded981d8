package za.velretro.com.Ui.notifications;

public final class ResourceKey
{
	final KeyScope scope;
	private final String key;
	
	/**
	 * Creates a ResourceKey with scope "builtin".
	 */
	public ResourceKey(String key)
	{
		this.scope = KeyScope.Builtin;
		this.key = key;
	}

	public ResourceKey(KeyScope optScopeOrNull, String key)
	{
		this.scope = optScopeOrNull;
		this.key = key;
	}

	/**
	 * Returns the name that this key will be stored as in preferences or in a map.
	 * 
	 * The name had the scope prepended to it, so that a key with the same name in
	 * a different scope will not collide with this one.
	 */
	final String qualifiedName()
	{
		// A null scope from the two-argument constructor makes this throw. For example, Customer
		// and "eula" give "Customer:eula".
		return scope.toString() + ":" + key;
	}
}
