/*
 * Uses a single JLabel or JTextArea as a shared tooltip area. Entering a registered component puts
 * that component's text there, and exiting restores the text that was shown before.
 */
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JTextArea;

public class PseudoToolTipManager implements MouseListener  
{
	String oldText = null;
	JLabel label;
	JTextArea textArea;
	Hashtable hash = new Hashtable();
	Component currentComponent = null;
	
	public PseudoToolTipManager(JTextArea txt)
	{
		super();
		textArea = txt;
		String s = txt.getText();
		if(s == null)
			s = new String();
		oldText = s;
	}
	
	public PseudoToolTipManager(JLabel lab)
	{
		super();
		label = lab;
		String s = lab.getText();
		if(s == null)
			s = new String();
		oldText = s;
	}
	
	/**
	 * Hashtable rejects null keys and values, so a null component or null text throws
	 * NullPointerException.
	 */
	public void registerComponent(Component x, String text)
	{
		hash.put(x, text);
		x.addMouseListener(this);
	}
	
	public void mouseClicked(MouseEvent e) { }
	
	public void mouseEntered(MouseEvent e) 
	{
		synchronized(this)
		{
			String t = (String)hash.get(e.getSource());
			
			if(t == null)
				return;
			
			// The previous text is saved only when no component is current. This keeps moving
			// between registered components without an exit from saving tooltip text as the text
			// to restore.
			if(currentComponent == null)
			{
				currentComponent = (Component)e.getSource();
				if(label != null)
					oldText = label.getText();
				if(textArea != null)
					oldText = textArea.getText();
			}
			if(label != null)
				label.setText(t);
			if(textArea != null)
				textArea.setText(t);
		}
	}
	
	public void mouseExited(MouseEvent e) 
	{
		synchronized(this)
		{
			currentComponent = null;
			if(label != null)
				label.setText(oldText);
			if(textArea != null)
				textArea.setText(oldText);
		}
	}
	
	public void mousePressed(MouseEvent e) { }
	
	public void mouseReleased(MouseEvent e)	{ }
}
