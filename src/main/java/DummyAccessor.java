import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Vector;

/**
 * Accessor that holds a value itself instead of reaching into a host object.
 */
public class DummyAccessor extends Accessor
{
	private Object data;
	private String name;
	private Class myClass;
	private int modifiers = Modifier.PUBLIC;

	public String toString()
	{	String result = "";
		if (data != null) result += data.getClass().getName();
		if (data == null) result += "data==null";
		result += " for "+name+" from class "+myClass;
		return result;
	}

	public DummyAccessor()
	{	// sets null defaults...
		// use setType to indicate which type of data to hold
	}

	/**
	 * The copy shares the same data object.
	 */
	public Object clone()
	{	DummyAccessor copy = new DummyAccessor();
		copy.data = data;
		copy.name = name;
		copy.myClass = myClass;
		copy.modifiers = modifiers;
		copy.defaultHost = defaultHost;
		return copy;
	}

	public DummyAccessor(Class type)
	{	// sets defaults for graphical operation
		myClass = type;
	}
	public DummyAccessor(Class type, String name)
	{	// sets defaults for graphical operation
		myClass = type;
		this.name = name;
	}

	public DummyAccessor(Object o, String name)
	{	// constructor for programmatic operation
		data = o;
		this.name = name;
		// o must not be null, because its class becomes the type.
		myClass = data.getClass();
	}

	public Object get(Object host)
	{	if (data != null) return data;
		return defaultHost;
	}
	public String getName()
	{	if (name != null) return name;
		return "";
	}
	public void setName(String name)
	{	this.name = name;
	}
	public int getModifiers() { return modifiers; }
	public Class getDeclaringClass()
	{	return null;
	}
	public Class getType() { return myClass; }
	public void setType(Class c) { myClass = c; }
	public void set(Object host, Object value) throws Exception
	{	data = value;
		// A null value keeps the declared type.
		if (data != null) myClass = data.getClass();
	}
	/**
	 * A dummy has no members to search, so the result is always empty.
	 */
	public Collection search(Class type) { return new Vector(0); }
}
