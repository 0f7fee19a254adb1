/*
 * Shows a modal export dialog for an Animation and hands the work to one of three
 * AnimationExportPanel implementations. The first show builds the dialog in three rows: the
 * animation's name, frame count with running time and an fps slider; then a tab for each supported
 * export panel; then Cancel and Export buttons. Later shows reuse the dialog and restore its
 * state. The slider writes its value into the animation and refreshes the summary through
 * updateSpecs. Export runs the selected panel on a new thread, and two static helpers share one
 * AWT FileDialog for picking files to save or load.
 */
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AnimationExporter {

    private JDialog dialog;
    private Animation animation;

    private JButton export;
    private JLabel name;
    private JLabel specs;
    private JTabbedPane tabs;
    private JPanel center = new JPanel();
    private JSlider fps;
    private JLabel fpsLabel;
    private JButton cancel;

    /**
     * Pushes the slider value into the current animation and refreshes the labels. show also calls
     * it directly with a null event when it reopens the dialog, so it must not read the event.
     */
    private ChangeListener changeListener = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            animation.setFps(fps.getValue());
            updateSpecs();
        }
    };

    /**
     * Tells the buttons apart by their action command, which is their label text. Closing the
     * window reaches the Cancel branch through cancel.doClick.
     */
    private ActionListener buttonListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            String s = e.getActionCommand();

            if (s.equals("Cancel")) dialog.hide();
            else if (s.equals("Export")) {
                // Captured before the thread starts, so the export uses the tab that was selected
                // at the click even though the thread then takes the tab pane out of the dialog.
                final Component c = tabs.getSelectedComponent();
                // The export runs on its own thread, so actionPerformed returns at once while the
                // dialog shows progress.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        // Swaps the tab pane for a progress monitor with range 0 to 100 and
                        // disables Export and the slider, so the fps cannot change while frames
                        // are written; pack resizes the dialog to the new content.
                        center.removeAll();
                        ProgressMonitor monitor = new ProgressMonitor(null, 0, 100);
                        center.add(monitor);
                        export.setEnabled(false);
                        fps.setEnabled(false);
                        dialog.pack();

                        String errors = null;
                        // Only an AnimationExportPanel can export; any other selected component
                        // leaves errors null, and the dialog simply closes. A non-null result is
                        // reported only after the dialog is hidden.
                        if (c instanceof AnimationExportPanel) errors = ((AnimationExportPanel)c).export(animation, monitor);

                        dialog.hide();
                        if (errors != null) Cartoon.showError(errors, false);
                    }
                });

                t.start();
            }
        }
    };
    /**
     * Holds every export panel, including those that report themselves unsupported and get no tab.
     */
    private AnimationExportPanel[] panels;

    private WindowListener windowListener;
    /**
     * Static, so every instance and both prompt methods share one dialog; its last title, mode and
     * file name carry over between calls.
     */
    private static FileDialog fd;

    public AnimationExporter() {}

    public AnimationExporter(Animation a) {
        animation = a;
    }

    public void setAnimation(Animation a) {
        animation = a;
    }

    public void show(Frame host, Animation a) {
        setAnimation(a);
        show(host);
    }

    /**
     * Returns without showing anything when no animation is set. The host frame is used only on
     * the first call, when the dialog is built; later calls reuse that dialog whatever host they
     * pass.
     */
    public void show(Frame host) {
        if (animation == null) return;

        if (dialog == null) {
            panels = new AnimationExportPanel[3];

            panels[0] = new GifAnimationExport();
            panels[1] = new FrameAnimationExport();
            panels[2] = new MovieAnimationExport();

            Insets defaultInsets = new Insets(2,5,2,5);
            GridBagConstraints c = new GridBagConstraints();


            if (host == null) dialog = new JDialog();
            else dialog = new JDialog(host);
            dialog.setModal(true);
            dialog.setResizable(false);
            dialog.setTitle("Export Animation");

            windowListener = new WindowListener() {
                public void windowDeactivated(WindowEvent e) {}
                public void windowActivated(WindowEvent e) {}
                public void windowClosed(WindowEvent e) {}
                // Closing the window behaves exactly like pressing Cancel, so the dialog is hidden
                // rather than disposed and can be shown again.
                public void windowClosing(WindowEvent e) { cancel.doClick(); }
                public void windowIconified(WindowEvent e) {}
                public void windowDeiconified(WindowEvent e) {}
                public void windowOpened(WindowEvent e) {}
            };
            dialog.addWindowListener(windowListener);

            //first row
            JPanel temp = new JPanel(new GridBagLayout());

            // The same constraints object lays out both grids. Fields not reset here, such as
            // insets and anchor, carry over to the next add.
            c.gridx = 0; c.gridy = 0;
            c.anchor = GridBagConstraints.NORTHEAST; c.insets = defaultInsets;
            temp.add(new JLabel("Name:"), c);
            c.gridy++;
            temp.add(new JLabel("Frames:"), c);
            c.gridy++;
            temp.add(new JLabel("Frames Per Second:"),c);
            c.gridy++;
            c.gridx++;
            c.gridy = 0;
            c.anchor = GridBagConstraints.WEST;
            name = new JLabel(" ");
            temp.add(name, c);
            specs = new JLabel(" ");
            c.gridy++;
            temp.add(specs, c);
            // Ranges from 1 to 30 fps and starts at 10.
            fps = new JSlider(1, 30, 10);
            fps.addChangeListener(changeListener);
            c.gridy++;
            c.anchor = GridBagConstraints.NORTHWEST;
            temp.add(fps, c);
            c.gridy++;
            fpsLabel = new JLabel(" ");
            fpsLabel.setFont(fpsLabel.getFont().deriveFont(10f));
            temp.add(fpsLabel, c);

            dialog.getContentPane().setLayout(new GridBagLayout());
            // Starts over for the content pane's three stacked rows; fill BOTH stays set for all
            // three rows.
            c.gridx = 0; c.gridy = 0; c.insets = new Insets(14,4,14,4);
            c.fill = GridBagConstraints.BOTH;
            dialog.getContentPane().add(temp, c);

            //second row
            tabs = new JTabbedPane();
            // If no panel is supported, the tab pane is empty and Export only hides the dialog.
            for (int a=0; a<panels.length; a++) if (panels[a].isSupported()) tabs.addTab(panels[a].getType(), panels[a]);
            c.gridy++;
            center.add(tabs);
            dialog.getContentPane().add(center, c);

            //third row
            temp = new JPanel(new FlowLayout());
            cancel = new JButton("Cancel");
            cancel.addActionListener(buttonListener);
            temp.add(cancel);
            export = new JButton("Export");
            export.addActionListener(buttonListener);
            export.setDefaultCapable(true);
            // Makes Enter trigger Export.
            dialog.getRootPane().setDefaultButton(export);
            temp.add(export);
            c.gridy++;
            dialog.getContentPane().add(temp, c);
            // The animation takes the slider's fps from the first show on.
            animation.setFps(fps.getValue());

        } else {
            fps.setEnabled(true);
            export.setEnabled(true);
            center.removeAll();
            center.add(tabs);
            // Re-applies the slider's current value, so an animation passed in through show(host,
            // a) takes on the fps left from the previous use.
            changeListener.stateChanged(null);
        }

        updateSpecs();

        dialog.pack();
        dialog.show();
    }

    /**
     * Running time adds getFrameLength(a, 100) over every frame except the last and divides by
     * 100. For example, four frames that each return 10 give 30, shown as "4  (Running Time: 0.3
     * s.)". With zero or one frame the loop does not run and the time is 0.0.
     */
    public void updateSpecs() {
        name.setText(animation.getName());
        String s = animation.getFrameCount() + "  (Running Time: ";
        long t = 0;
        for (int a=0; a<animation.getFrameCount()-1; a++) t += animation.getFrameLength(a, 100);
        s += t / 100f + " s.)";
        fpsLabel.setText("(" + Integer.toString(fps.getValue()) + " fps)");
        specs.setText(s);
    }

    public static File promptForNewFile(String promptText, String fileName) {
        // The owning Frame is created only once, together with the shared dialog.
        if (fd == null) fd = new FileDialog(new Frame(), promptText, FileDialog.SAVE);
        else {
            fd.setTitle(promptText);
            fd.setMode(FileDialog.SAVE);
        }

        // A null fileName leaves whatever name the shared dialog last held.
        if (fileName != null) fd.setFile(fileName);

        fd.show();
        // show blocks until the user closes the dialog; a null file name means the user cancelled.
        if (fd.getFile() == null) return null;
        return new File(fd.getDirectory() + fd.getFile());
    }

    /**
     * Reuses the shared dialog in LOAD mode. The result is the directory and file name joined
     * together, or null when the user cancels.
     */
    public static File promptForFile(String promptText) {
        // Unlike promptForNewFile, this sets no file name, so the name chosen last time stays
        // preset.
        if (fd == null) fd = new FileDialog(new Frame(), promptText, FileDialog.LOAD);
        else {
            fd.setMode(FileDialog.LOAD);
            fd.setTitle(promptText);
        }
        fd.show();
        if (fd.getFile() == null) return null;
        return new File(fd.getDirectory() + fd.getFile());
    }
}
