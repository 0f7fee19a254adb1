import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.LinkedList;

/** Sets or retrieves the value of a public field of an object.
 */
public final class AccessField extends Accessor {

	private Field f;
	
	private Class type;

	//  If set to something, used as the name instead of f.getName
	private String name = null;

	public String toString() {
		 return "Field \"" + f.getName() + 
		 	"\" of object \"" + f.getDeclaringClass().getName() + "\".";
	}

	/** Note: the clone is not capable of setting or getting fields if the
	 *  original was not, but it will be able to set or get the host created
	 *  by the original. 
	 */
	public Object clone() {
		AccessField copy = new AccessField();
		// The name set by setName is not copied, so the clone reports the field's own name again.
		copy.f = f; copy.defaultHost = defaultHost; copy.type = type;
		return copy;
	}

	/** Do nothing constructor. */
	public AccessField() { }

	/** Creates an object with access to a field.
	 */
	public AccessField(Field f) throws Exception {
		// Only public fields are accepted; search relies on this exception to skip any others.
		if (!Modifier.isPublic (f.getModifiers ())) {
			throw new IllegalArgumentException
				("Attempt to create a non-public AccessField."); 
		}
		this.f = f;
		type = f.getType ();
	}

	/** Retrieves a field from an object.
	 */
	public Object get(Object obj) throws IllegalAccessException {
		// A null host yields null instead of reaching Field.get.
		if (obj == null)
			return null;
		return f.get (obj);
	}

	public String getName() { 
		String s = name;
		if (s == null)
			s = f.getName ();
		// Drops everything up to and including the first '$', e.g. "R$foo" becomes "foo"; with no
		// '$' indexOf gives -1 and the whole name is kept.
		s = s.substring (s.indexOf ('$') + 1); // to remove host class name
		return s; 
	}

	public void setName(String name) { this.name = name; }

	public int getModifiers() { return f.getModifiers (); }

	public Class getDeclaringClass() { return f.getDeclaringClass (); }

	public Class getType() { return type; }

	public void setType(Class c) { type = c; }

	/** Sets a field of an object to the specified value. 
	 */
	public void set(Object obj, Object what) throws IllegalAccessException { 
		f.set (obj, what);
	}

	/** Creates access fields with each of the possible public fields of
	 *  a class.
	 */
	public Collection search(Class c) throws Exception {
		Field [] fields = c.getFields ();		
		LinkedList list = new LinkedList ();
		// Fields whose accessor cannot be built are skipped silently.
		for (int i = 0; i < fields.length; ++i) 
			try {
				list.add (new AccessField (fields [i]));
			} catch (Exception e) { }
		return list;
	}
}
