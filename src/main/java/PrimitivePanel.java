/*
 * Builds a Swing editor for one primitive or wrapper value that an Accessor reads and writes. The
 * value is shown as a checkbox for booleans or as a labeled text field for the other seven types.
 * Checkbox changes and focus loss report a change to PublicAccess at once. Typing reports one
 * through a 1500 ms DelayTrigger that is shared by a burst of keystrokes. verifyPanel checks that
 * the text parses as the type of the current value, and savePanel parses it again and writes it
 * back through the accessor.
 */
import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PrimitivePanel
	extends EditingPanel
	implements DocumentListener, ItemListener, FocusListener
{
	/**
	 * Factory entry point: returns null when lev is deeper than the caller's depth, otherwise a
	 * panel whose basics are assigned before createPanel reads the accessor.
	 */
	public EditingPanel newEditingPanel(int lev,
			PublicAccess caller,
			EditingPanel top,
			Accessor acc)
	{
		if(lev > caller.getDepth())
			return null;
		PrimitivePanel x = new PrimitivePanel();
		x.assignBasics(lev, caller, top, acc);
		x.createPanel();
		return x;
	}

	/**
	 * Accepts any class for which isPrimitive is true, plus the eight wrapper classes, matched by
	 * their fully qualified names.
	 */
	public boolean acceptsClass(Class p)
	{
		if(p.isPrimitive())
			return true;
		String name = p.getName();
		// wrapper classes
		if(name.equals("java.lang.Boolean"))
			return true;
		if(name.equals("java.lang.Byte"))
			return true;
		if(name.equals("java.lang.Character"))
			return true;
		if(name.equals("java.lang.Double"))
			return true;
		if(name.equals("java.lang.Float"))
			return true;
		if(name.equals("java.lang.Integer"))
			return true;
		if(name.equals("java.lang.Long"))
			return true;
		if(name.equals("java.lang.Short"))
			return true;
		return false;
	}
	
	JCheckBox checkbox = null;
	JLabeledTextField ltf = null;
	JComponent panel = null;
	DelayTrigger trigger;
	
	/**
	 * A null current value leaves the editor disabled. Any failure while reading the accessor is
	 * routed to publicAccess.handleException rather than thrown.
	 */
	private void createPanel()
	{
		Class type;
		Object o = null;
		try {
			type = accessor.getType();
			o = accessor.get();
			String name = PublicAccess.parseName(accessor.getName());
			
			if(type.getName().equals("java.lang.Boolean")
					|| type.equals(boolean.class))
			{
				checkbox = new JCheckBox(name);
				if(o != null)
					checkbox.setSelected(((Boolean)o).booleanValue());
				panel = checkbox;
				checkbox.addItemListener(this);
			}
			else
			{
				// Width in columns is the longer of the type's MIN_VALUE and MAX_VALUE strings:
				// for long, "-9223372036854775808" gives 20; for int, "-2147483648" gives 11; for
				// double, "1.7976931348623157E308" gives 22.
				int cols = 1;
				name = name + ": ";
				
				if(type.getName().equals("java.lang.Byte")
						|| type.equals(byte.class))
					cols = 4;
				else if(type.getName().equals("java.lang.Character")
						|| type.equals(char.class))
					cols = 2;
				else if(type.getName().equals("java.lang.Double")
						|| type.equals(double.class))
				{
					cols = Math.max(Double.toString(Double.MIN_VALUE).length(),
							Double.toString(Double.MAX_VALUE).length());
				}
				else if(type.getName().equals("java.lang.Long")
						|| type.equals(long.class))
				{
					cols = Math.max(Long.toString(Long.MIN_VALUE).length(),
							Long.toString(Long.MAX_VALUE).length());
				}
				else if(type.getName().equals("java.lang.Short")
						|| type.equals(short.class))
				{
					// "-32768" has 6 characters against 5 for "32767", so cols is 6.
					cols = Math.max(Short.toString(Short.MIN_VALUE).length(),
							Short.toString(Short.MAX_VALUE).length());
				}
				else if(type.getName().equals("java.lang.Float")
						|| type.equals(float.class))
				{
					cols = Math.max(Float.toString(Float.MIN_VALUE).length(),
							Float.toString(Float.MAX_VALUE).length());
				}
				else if(type.getName().equals("java.lang.Integer")
						|| type.equals(int.class))
				{
					cols = Math.max(Integer.toString(Integer.MIN_VALUE).length(),
							Integer.toString(Integer.MAX_VALUE).length());
				}
				else
				{
					// An unrecognised type is reported, but execution continues and still builds a
					// one-column field.
					publicAccess.handleException(new Exception(
							"Error occurred in creating onscreen PrimitivePanel.  Could not recognize type: "
							+ type.getName()));
				}
				
				ltf = new JLabeledTextField(name, cols);
				if(o != null)
					ltf.setText(o.toString());
				ltf.addDocumentListener(this);
				ltf.addFocusListener(this);
				panel = ltf;
			}	
			if(o == null)
				setEnabled(false);
			else
				setEnabled(true);
		} catch (Exception e) {
			publicAccess.handleException(e);
		}
	}
	
// from DocumentListener
public void changedUpdate(DocumentEvent e) {}
/**
 * Starts a new 1500 ms trigger when none exists or the last one has expired. Otherwise it stamps
 * the live trigger's lastChanged, so a burst of edits shares a single trigger instead of creating
 * one per keystroke.
 */
public void insertUpdate(DocumentEvent e) 
{
	if((trigger == null) || trigger.isExpired())
		trigger = new DelayTrigger(publicAccess, 1500L, getDescription(), this);
	else
		trigger.lastChanged = System.currentTimeMillis();
}
/**
 * Deletions follow the same trigger rule as insertUpdate.
 */
public void removeUpdate(DocumentEvent e) 
{
	if((trigger == null) || trigger.isExpired())
		trigger = new DelayTrigger(publicAccess, 1500L, getDescription(), this);
	else
		trigger.lastChanged = System.currentTimeMillis();
}	
// end DocumentListener
	
// from FocusListener
public void focusLost(FocusEvent e) 
{
	publicAccess.changeMade(publicAccess, getDescription(), this); 
}
public void focusGained(FocusEvent e) {}
// end FocusListener

// from ItemListener
public void itemStateChanged(ItemEvent e) 
	{ publicAccess.changeMade(publicAccess, getDescription(), this); }
// end ItemListener
	
	public String getDescription()
	{
		// Keeps the text after the last dot: "java.lang.Integer" gives "Integer". A primitive name
		// such as "int" has no dot, so lastIndexOf returns -1 and the whole name is kept.
		String s = accessor.getType().getName();
		s = s.substring(s.lastIndexOf('.') + 1);
		return s;
	}
	
	public JComponent getPanel() { return panel; }
	
	/**
	 * Returns an empty string when the value is valid or the panel is disabled. Otherwise it
	 * returns a newline-terminated message and turns the label red. A valid value turns the label
	 * back to black.
	 */
	public String verifyPanel()
	{
		if(accessor == null)
			return new String();
		if(!isEnabled())
			return new String();

		if(checkbox != null)
			return new String();
		if(ltf != null)
		{
			try {
				// The branch is chosen by the runtime class of the current value, not by the
				// declared type. Parsing into a throwaway object is the whole check.
				Object o = accessor.get(); // any object... it will not be null
				if(o instanceof Byte)
					new Byte(ltf.getText());
				else if(o instanceof Character)
				{
					// A Character field must hold exactly one character: "" and "ab" are both
					// rejected with their own message.
					if(ltf.getText().length() == 0)
					{
						throw new Exception("A character must be entered for "
								+ PublicAccess.parseName(accessor.getName()) + ".");
					}
					if(ltf.getText().length() > 1)
					{
						throw new Exception("Only 1 character can be entered for "
								+ PublicAccess.parseName(accessor.getName()) + ".");
					}
				}
				else if(o instanceof Double)
					new Double(ltf.getText());
				else if(o instanceof Long)
					new Long(ltf.getText());
				else if(o instanceof Short)
					new Short(ltf.getText());
				else if(o instanceof Float)
					new Float(ltf.getText());
				else if(o instanceof Integer)
					new Integer(ltf.getText());
				else
				{
					throw new Exception(
							"An unknown error occurred while verifying "
							+ PublicAccess.parseName(accessor.getName()) + ".");
				}
			}
			catch(NumberFormatException e)
			{
				ltf.setLabelColor(Color.red);
				// Some parse failures carry no message, so a generic sentence is used in that
				// case.
				if(e.getLocalizedMessage() == null)
					return PublicAccess.parseName(accessor.getName()) + " cannot accept that value.\n"; 
				return PublicAccess.parseName(accessor.getName()) + " cannot accept the value "
					+ e.getLocalizedMessage() + ".\n"; 
			}
			catch(Exception e)
			{
				ltf.setLabelColor(Color.red);
				return e.getLocalizedMessage() + '\n';
			}
			ltf.setLabelColor(Color.black);
		}

		return new String();
	}
	
	/**
	 * Writes the parsed text back using the same type dispatch as verifyPanel. Any failure,
	 * including charAt(0) on empty text for a Character, is turned into a "could not be saved."
	 * message that uses the raw accessor name.
	 */
	public String savePanel()
	{
		if(accessor == null)
			return new String();
		if(!isEnabled())
			return new String();

		try {
			if(checkbox != null)
			{
				accessor.set(new Boolean(checkbox.isSelected()));
				return new String();
			}
			if(ltf != null)
			{
				Object o = accessor.get(); // any object... it will not be null
				Object newVal = null;
				if(o instanceof Byte)
					newVal = new Byte(ltf.getText());
				else if(o instanceof Character)
					newVal = new Character(ltf.getText().charAt(0));
				else if(o instanceof Double)
					newVal = new Double(ltf.getText());
				else if(o instanceof Long)
					newVal = new Long(ltf.getText());
				else if(o instanceof Short)
					newVal = new Short(ltf.getText());
				else if(o instanceof Float)
					newVal = new Float(ltf.getText());
				else if(o instanceof Integer)
					newVal = new Integer(ltf.getText());
				else
				{
					throw new Exception(
							"An unknown error occurred while saving "
							+ PublicAccess.parseName(accessor.getName()) + ".");
				}
				accessor.set(newVal);
			}
		} catch (Exception e) {
			return accessor.getName() + " could not be saved.";
		}
		return new String();
	}
	
	/**
	 * Reports the state of whichever component exists, and false if neither exists.
	 */
	public boolean isEnabled()
	{
		boolean enab = false;
		
		if(checkbox != null)
			enab = checkbox.isEnabled();
		if(ltf != null)
			enab = ltf.isEnabled();
		
		return enab;
	}
	
	public void setEnabled(boolean enab)
	{
		if(checkbox != null)
			checkbox.setEnabled(enab);
		if(ltf != null)
			ltf.setEnabled(enab);
	}	
	
	/**
	 * Works on a clone of the incoming accessor rather than the given instance.
	 */
	public void updateData(Accessor acc)
	{
		try {
			accessor = (Accessor)acc.clone();
			if(ltf != null)
			{
				ltf.textField.requestFocus();
				ltf.textField.grabFocus();
				Object o = accessor.get();
				if(o != null)
					ltf.setText(o.toString());
				else
					ltf.setText("");
				// As at construction, a null value leaves the field disabled.
				setEnabled(o != null);
			}
			else
				checkbox.setSelected(((Boolean)accessor.get()).booleanValue());
		} catch (Exception e) {
			publicAccess.handleException(e);
		}
	}
}
