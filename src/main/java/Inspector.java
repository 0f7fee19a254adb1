import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * The inspector window of one Editor: it shows the panel of the PublicAccess last given to it.
 * Events are not routed here; each PublicAccess already has the Editor as its change listener.
 */
public class Inspector extends JFrame
{	PublicAccess access = null;
	JComponent shown = null;
	JCheckBox allPhases = new JCheckBox("Apply to all phases", false);
	// Set by the checkbox: changes apply to every phase rather than the current one only.
	public boolean all_phases = false;

	/** Each Editor makes its own inspector. */
	public Inspector(Editor e)
	{	allPhases.addItemListener(new ItemListener()
		{	public void itemStateChanged(ItemEvent ev)
			{	all_phases = allPhases.isSelected();
			}
		});
		getContentPane().add(allPhases, BorderLayout.SOUTH);
	}

	/**
	 * Shows pa's panel. allPhasesApply tells whether the all-phases option applies to this panel;
	 * without it the checkbox is off and disabled.
	 */
	public void setInspectorPanel(PublicAccess pa, boolean allPhasesApply)
	{	access = pa;
		if (shown != null) getContentPane().remove(shown);
		shown = pa.getJComponent();
		getContentPane().add(shown, BorderLayout.CENTER);
		if (!allPhasesApply) allPhases.setSelected(false);
		allPhases.setEnabled(allPhasesApply);
		pack();
		WindowManager.handleNewFrame(this, false, true);
		WindowManager.setFrameTitle(this, "Inspector");
		show();
	}

	public PublicAccess getAccess()
	{	return access;
	}
}
