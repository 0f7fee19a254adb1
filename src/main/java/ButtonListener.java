import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * ButtonListener
 * Listener class for Save Cancel OK buttons
 * on all generic editiors
 */
public class ButtonListener implements ActionListener {
	// the interface this listens to
	JDialog dialog;
	PublicAccess pa;
	public ButtonListener(JDialog dialog, PublicAccess access) {
		pa = access;
		this.dialog = dialog;
	}
	/**
	 * Only Save writes through PublicAccess, and it does so before hiding the dialog. Cancel and
	 * OK both just hide it. Commands must match the exact action-command strings.
	 */
	public void actionPerformed(ActionEvent e) {

		if (e.getActionCommand().equals("Save")) {
			pa.save();
			dialog.setVisible(false);
		} else if (e.getActionCommand().equals("Cancel")) {
			dialog.setVisible(false);
		} else if (e.getActionCommand().equals("OK")) {
			dialog.setVisible(false);
		}
	}
}
