/*
 * Shows a text note above a progress bar for a fixed min..max range. To limit repaints, the bar is
 * refreshed only when progress moves by about one percent of the range, moves backwards, or
 * reaches max. The note label is rewritten only once after each bar refresh. After abort, the bar
 * is full and later notes are ignored.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressMonitor extends JPanel
{
	private JProgressBar myBar;
	private JLabel noteLabel;
	private boolean done = false;
	private int value;
	private int min;
	private int max;
	private int lastDisp;
	private int reportDelta;
	
	private boolean updateLabel = true;
	private String note;
	
	public ProgressMonitor(String n, int minVal, int maxVal)
	{
		super(new GridBagLayout());
		GridBagConstraints gbc;
		min = minVal;
		max = maxVal;
		// One percent of the range, but at least 1: for min 0 and max 250 this gives 2, so
		// progress 1 is not drawn and progress 2 is.
		reportDelta = (max - min)/100;
		if(reportDelta < 1)
			reportDelta = 1;
		
		note = n;
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(5,5,5,5);
		
		// A null or empty note is displayed as a single space.
		if(n == null || n.equals(""))
			n = " ";
		noteLabel = new JLabel(n);
		myBar = new JProgressBar(minVal, maxVal);
		
		this.add(noteLabel, gbc);
		gbc.gridy++;
		this.add(myBar, gbc);
	}
	
	// the bar and label are only refreshed once progress moves by reportDelta
	public void setProgress(int newValue)
	{
		// value keeps the raw value, while the displayed value is clamped to max.
		value = newValue;
		
		if(newValue >= max)
			newValue = max;
		
		if((newValue >= lastDisp + reportDelta) || (newValue < lastDisp)
				|| (newValue == max))
		{
			updateLabel = true;
			lastDisp = newValue;
			if(myBar != null)
				myBar.setValue(newValue);
		}
	}
	
	public void abort()
	{
		myBar.setValue(myBar.getMaximum());
		updateLabel = true;
		setNote("Operation Cancelled.");
		done = true;
	}
	
	public boolean isDone() { return done; }
	
	/**
	 * The note is always stored for getNote. The label text changes only when a bar refresh has
	 * set updateLabel since the last write.
	 */
	public void setNote(String n)
	{
		if (done) return;
		
		note = n;
		if(noteLabel != null)
		{
			if(updateLabel)
			{
				noteLabel.setText(n);
				updateLabel = false;
			}
		}
	}
	
	public String getNote() { return note; }
}
