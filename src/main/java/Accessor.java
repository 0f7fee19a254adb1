import java.util.Collection;

/** Defines three fundamentally different ways of accessing an object's
 *  attributes or functions. This is <code>abstract</code> so that variables
 *  of this type work regardless of the way that the variable is stored.
 */
public abstract class Accessor {

	/** Default host of this accessor. */
	protected Object defaultHost;

	/** Generate an 'identical' object into which <code>search()</code> can store
	 *  an Accessor.
	 *  <p>
	 *  <do>
	 *  This MUST IMPLEMENT SO ALL ACCESSORS CAN BE CLONED !!!
	 *  </do>
	 */
	public abstract Object clone ();

	/** Retrieve the object being accessed by this object.
	 *  @param host the host of the object
	 */
	public abstract Object get (Object host) throws Exception;

	/** Retrieve the name of the variable accessed by this Accessor.
	 */
	public abstract String getName ();

	/** Java reflection modifiers for this variable, if any apply.
	 */
	public abstract int getModifiers ();

	/** Sets the name of the variable accessed by this Accessor. This can only
	 *  be done after the non-Simple Accessor has been <code>search</code>ed. 
	 */
	public abstract void setName (String name);

	/** Retrieves the class that declared the attribute being accessed
	 *  by this object. For SimpleAccessors, this is <code>Object.class</code>.
	 */
	public abstract Class getDeclaringClass ();

	/** Retrieves the class type of the attribute being accessed by this
	 *  object.
	 */
	public abstract Class getType ();

	/** Sets the class type of the attribute being accessed by this object. For
	 *  reflection access methods, these types are set automatically, but
	 *  for SimpleAccessors, it is set by the calling function for
	 *  convenience. It is safe to call this after the SimpleAccessor has been
	 *  placed on the list that search returns.
	 */
	public abstract void setType (Class c);

	/** Set an object that will be the default host for the accessor's 
	 *  <code>set</code> and <code>get</code> functions.
	 */
	public final void setHost (Object host) { defaultHost = host; }

	/** Retrieve the default host for this accessor.
	 */
	public final Object getHost () { return defaultHost; }

	/**
	 * True once setHost was given a non-null object. The host-less get() and set(Object) pass
	 * defaultHost as it stands, so with no host get returns null from AccessField and
	 * AccessMethod, while set hands null to the reflective call, which throws for an instance
	 * field or method. clone copies defaultHost, so copies share the same default host.
	 */
	public final boolean hasHost () { return defaultHost != null; }

	/** Retrieves the object refered to by this Accessor, using the default
	 *  host if one is set.
	 */
	public final Object get () throws Exception { return get (defaultHost); }

   	/** Sets the object being accessed by this Accessor to a specified value.
	 *  @param host the object whose variable will be set to the value of the
	 *  argument <code>what</code>.
	 */
	public abstract void set (Object host, Object what) throws Exception;

	/** Stores the object refered to by this Accessor to a specified value,
	 *  using the default host specified by <code>setHost</code>;
	 *  @param what the <code>Object</code> to assign to the host variable.
	 */
	public final void set (Object what) throws Exception { set (defaultHost, what); }
	
	/** Retrieves a collection of accessors that can be called on the class
	 *  specified. The method must help accessor class variables accessed
	 *  this way have the correct variable name, by stripping off leading
	 *  $'s, drop imbedded method modifier tokens and so forth. For instance,
	 *  an anonymous inner local variable "foo" in method "bar" 
	 *  on object of class "R" could have the name "foo$bar$R", and thus the 
	 *  name should be "foo".
	 */
	public abstract Collection search (Class c) throws Exception;
}
