/*
 * Pairs a right-aligned label with a text field in a two-column GridBagLayout row, and exposes the
 * two as the left and right halves for SplitPanel. Text, enabled state, focus listeners and
 * document listeners are forwarded to the field. Pressing the label moves focus into the field
 * while it is enabled.
 */
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentListener;

public class JLabeledTextField
	extends JPanel
	implements MouseListener, SplitPanel {

	JLabel label;
	JTextField textField;

	GridBagLayout layout = new GridBagLayout();

	public JComponent getLeftHalf() {
		return label;
	}
	public JComponent getRightHalf() {
		return textField;
	}

	public JLabeledTextField(String s) {
		this(s, "");
	}

	public JLabeledTextField(String s, int spaces) {
		this(s, spaces, (String) null);
	}

	public JLabeledTextField(String s, int size, int val) {
		this(s, size, Integer.toString(val));
	}

	public void setLabelColor(Color c) {
		label.setForeground(c);
	}

	public JLabeledTextField(String s, int size, String val) {

		setLayout(layout);

		label = new JLabel(s, SwingConstants.RIGHT);
		label.setForeground(Color.black);
		textField = new JTextField(size);

		GridBagConstraints c = new GridBagConstraints();

		c.anchor = GridBagConstraints.WEST;
		c.weighty = 1.0;
		c.insets = new Insets(2, 1, 2, 1);
		add(label, c);

		// Reusing c works because GridBagLayout stores a copy on each add; weighty and insets
		// carry over to the field.
		c.anchor = GridBagConstraints.EAST;
		c.gridx = 1;
		textField.setText(val);
		add(textField, c);

		label.addMouseListener(this);

	}

	/**
	 * The listener goes to the field, not the panel, and is dropped while the field is still null.
	 */
	public void addFocusListener(FocusListener f) {
		if (textField != null) {
			textField.addFocusListener(f);
		}
	}
		
	/**
	* Adds specified document listener to the textField
	*/
	public void addDocumentListener(DocumentListener dl)
	{
		textField.getDocument().addDocumentListener(dl);
	}

	public JLabeledTextField(String s, String text) {
		// Columns follow the initial text: "abc" gives 3 and "" gives 0; text must not be null.
		this(s, text.length(), text);
	}

	/**
	 * Only the label is recoloured; the panel's own background is left unchanged.
	 */
	public void setBackground(Color c) {
		if (label != null) {
			label.setBackground(c);
		}
	}

	/**
	 * Reports the field's state, not the panel's.
	 */
	public boolean isEnabled() {
		return getEnabled();
	}

	public boolean getEnabled() {
		return textField.isEnabled();
	}

	public void setEnabled(boolean e) {
		textField.setEnabled(e);
		label.setEnabled(e);
	}

	public String getText() {
		return textField.getText();
	}

	public void setText(int value) {
		textField.setText(Integer.toString(value));
	}

	public void setText(String text) {
		textField.setText(text);
	}

	public void mouseClicked(MouseEvent e) {}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {
		if (getEnabled()) {

			textField.requestFocus();
		}
	}

	public void mouseReleased(MouseEvent e) {}

}
