import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.LinkedList;

/** Sets or retrieves the value of an object with set and get functions.
 */
public class AccessMethod extends Accessor {

	private Method retrieve, store;

	private Class type;

	private String name;

	/** Note: the clone is not capable of setting or getting fields if the
	 *  original was not, but it will be able to set or get the host created
	 *  by the original. 
	 */
	public Object clone() {
		// The name set by setName is not copied, so the clone falls back to the setter-derived
		// name.
		AccessMethod copy = new AccessMethod ();
		copy.retrieve = retrieve;
		copy.store = store;
		copy.defaultHost = defaultHost;
		copy.type = type;
		return copy;
	}

	/** Do nothing constructor. */
	public AccessMethod () { }

	/** Creates an object with access to a field using a get method and a set
	 *  method that have signatures matching Java Beans conventions.
	 *
	 *  @param set is the method used to set the field.
	 */
	public AccessMethod(Method set) throws Exception {
		String n = set.getName ();
		if (!n.startsWith ("set"))
			throw new IllegalArgumentException ();
		// The text after "set" selects the getter, e.g. setWidth pairs with getWidth, or with
		// isWidth when there is no getWidth.
		n = n.substring (3);
		Class c = set.getDeclaringClass ();
		Method r;
		try {
			r = c.getMethod ("get" + n, null);
		} catch (Exception ex) {
			try {
				r = c.getMethod ("is" + n, null);
			} catch (Exception ex2) { 
				// A setter with neither a get nor an is partner is rejected.
				throw new IllegalArgumentException ();
			}
		}
		retrieve = r;
		store = set;
		c = retrieve.getReturnType ();
		Class [] args = set.getParameterTypes ();
		// The setter must take exactly one parameter, of exactly the getter's return type.
		if (!args [0].equals (c) || args.length != 1)
			throw new IllegalArgumentException ();
		// A pair is refused when the property type is the declaring class itself.
		if (set.getDeclaringClass ().equals (retrieve.getReturnType ()))
			throw new IllegalArgumentException ();
		// Both methods must be instance methods, since get and set always invoke them on a host.
		if (Modifier.isStatic (store.getModifiers ()))
			throw new IllegalArgumentException ();
		if (Modifier.isStatic (retrieve.getModifiers ()))
			throw new IllegalArgumentException ();
		type = retrieve.getReturnType ();
	}

	public void setName(String name) { this.name = name; }
			
	public Object get(Object obj) throws Exception {
		if (obj == null)
			return null;
		return retrieve.invoke (obj, null);
	}

	public String getName() {
		if (name != null) return name;
		String s = store.getName ();
		// The name is the setter name minus "set", e.g. setWidth gives "Width"; no '$' stripping
		// is done here.
		s = s.substring (3);
		return s;
	}

	public int getModifiers() { return store.getModifiers (); }

	public Class getDeclaringClass() { return store.getDeclaringClass (); }

	public Class getType() { return type; }

	public void setType(Class c) { type = c; }

	/** Invokes the set method of this object on the object specified,
	 *  with the specified field value.
	 */
	public void set(Object obj, Object what) throws Exception { 
	 	try {
	 		Object [] a = new Object [1];
	 		a [0] = what;
			store.invoke (obj, a);
		} catch (Exception e) {
			// The failure is shown to the user and then rethrown, so callers still see it.
			Cartoon.showError (e.getLocalizedMessage (), false);
			throw e;
		}
	}

	/** Creates an <code>AccessMethod</code> for each method in a
	 *  <code>Class</code> which complies to Java Beans conventions
	 *  of having field get and set methods.
	 */
	public Collection search(Class c) { 
		// return reflect.Method's that this class can use.
		Method [] m = c.getMethods ();
		LinkedList list = new LinkedList ();
		// Each setter with a matching getter yields one accessor; every other method is dropped
		// silently.
		for (int i = 0; i < m.length; ++i) 
			try {
				list.add (new AccessMethod (m [i]));
			} catch (Exception e) {} // IGNORE ERROR!
		return list;
	}
}
