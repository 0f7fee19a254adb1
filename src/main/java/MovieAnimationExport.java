/*
 * Exports an Animation to a movie file through QuickTime for Java, and offers a panel for choosing
 * the output format and an optional AIFF soundtrack. The constructor builds format radio buttons,
 * a soundtrack chooser and a notes area, all wired to one shared listener. export asks for a
 * destination and opens a QuickTime session. Each frame is then drawn by a QTImageDrawer into an
 * offscreen QDGraphics, compressed into a video track of a temporary movie, and the chosen AIFF is
 * added as a sound track. The temporary file is reopened and passed to a MovieExporter for the
 * selected format. The static init and isQuickTimeInstalled share one scratch frame and canvas and
 * cache the availability probe.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import quicktime.QTException;
import quicktime.QTSession;
import quicktime.app.QTFactory;
import quicktime.app.display.QTCanvas;
import quicktime.app.display.QTDrawable;
import quicktime.app.image.QTImageDrawer;
import quicktime.app.players.MoviePlayer;
import quicktime.app.players.QTPlayer;
import quicktime.io.OpenFile;
import quicktime.io.OpenMovieFile;
import quicktime.io.OpenedFile;
import quicktime.io.QTFile;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.sound.SndInfo;
import quicktime.sound.SoundComponentData;
import quicktime.std.StdQTConstants;
import quicktime.std.image.CDSequence;
import quicktime.std.image.CSequence;
import quicktime.std.image.CodecComponent;
import quicktime.std.image.CompressedFrameInfo;
import quicktime.std.image.ImageDescription;
import quicktime.std.image.QTImage;
import quicktime.std.movies.Movie;
import quicktime.std.movies.MovieProgress;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.Media;
import quicktime.std.movies.media.SoundDescription;
import quicktime.std.movies.media.SoundMedia;
import quicktime.std.movies.media.VideoMedia;
import quicktime.std.qtcomponents.MovieExporter;
import quicktime.util.QTHandle;
import quicktime.util.QTHandleRef;
import quicktime.util.RawEncodedImage;

public class MovieAnimationExport extends AnimationExportPanel implements
        StdQTConstants {

    /**
     * Starts with placeholder text and is replaced by the file name once a soundtrack is chosen.
     */
    private JLabel soundLabel = new JLabel("No Soundtrack Selected.");

    /**
     * Stays null until the user picks a file, and while it is null export adds no audio track.
     */
    private File soundFile = null;

    private FileDialog fd;

    private Frame host;

    /**
     * Grouped so exactly one is selected; export reads them to choose the exporter's file type.
     */
    private JRadioButton mov, dvc, avi;

    private JTextArea text;

    /**
     * Handles both the soundtrack button and the three radio buttons. Only the "Change Soundtrack"
     * command opens a file prompt, but the notes refresh runs on every call.
     */
    private ActionListener buttonListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (e != null) {
                String command = e.getActionCommand();
                if (command.equals("Change Soundtrack")) {
                    // A cancelled prompt returns null, which keeps the previous soundtrack and
                    // label.
                    File chosen = AnimationExporter
                            .promptForFile("Select an AIFF file to use as a soundtrack.");
                    if (chosen != null) {
                        soundFile = chosen;
                        soundLabel.setText(soundFile.getName());
                    }
                }
            }
            // The text is chosen from the current selection state, not the event source, so a
            // click on any control leaves the notes matching the selected format.
            if (dvc.isSelected())
                text
                        .setText("Massive file sizes.  However this is the only movie format that iMovie accepts.");
            else if (mov.isSelected())
                text
                        .setText("This is the most recommended format available here.  In the following dialog, select \"None\" from the compression settings to provide highest resolution.");
            else if (avi.isSelected())
                text
                        .setText("A popular Microsoft format; this is a popular PC choice, although the quality is relatively poor.");
        }
    };

    public MovieAnimationExport() {

        this.setLayout(new GridBagLayout());
        JPanel audio = new JPanel(new GridBagLayout());
        // This one constraints object is reused for every add, so each field set here carries into
        // later adds until it is reset.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 5, 2, 5);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;

        audio.add(soundLabel, constraints);
        JButton button = new JButton("Change Soundtrack");

        constraints.gridy++;
        button.addActionListener(buttonListener);

        audio.add(button, constraints);
        audio.setBorder(new TitledBorder(new EtchedBorder(), "AIFF Soundtrack: "));

        JPanel format = new JPanel(new GridBagLayout());
        // The grid position is reset because the format panel starts a new grid, and gridy would
        // otherwise still be 1.
        constraints.gridx = 0;
        constraints.gridy = 0;

        ButtonGroup group = new ButtonGroup();

        mov = new JRadioButton(".MOV", true);
        mov.addActionListener(buttonListener);
        group.add(mov);
        // The wider right inset also stays in force for the two outer panels added below.
        constraints.insets = new Insets(2, 5, 2, 10);
        format.add(mov, constraints);

        dvc = new JRadioButton(".DV");
        dvc.addActionListener(buttonListener);
        group.add(dvc);
        constraints.gridy++;
        format.add(dvc, constraints);

        avi = new JRadioButton(".AVI");
        avi.addActionListener(buttonListener);
        group.add(avi);
        constraints.gridy++;
        format.add(avi, constraints);

        format.setBorder(new TitledBorder(new EtchedBorder(), "Format: "));

        // This resets the grid for the outer layout: format goes in column 0 and audio in column
        // 1, stretched horizontally and anchored to the top.
        constraints.gridx = 0;
        constraints.gridy = 0;
        this.add(format, constraints);

        constraints.gridx++;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.NORTH;
        this.add(audio, constraints);

        text = new JTextArea(5, 30);
        JPanel temp = new JPanel();
        temp.add(text);
        temp.setBorder(new TitledBorder(new EtchedBorder(), "Format Notes: "));

        // Clicking fires buttonListener, so the notes show the .MOV text from the start; this has
        // to come after text is created.
        mov.doClick();

        constraints.gridy = 1;
        constraints.gridx = 0;
        constraints.fill = GridBagConstraints.BOTH;
        // The notes panel spans both columns in the row below the format and audio panels.
        constraints.gridwidth = 2;

        this.add(temp, constraints);
        
        // These settings make the text area read like a label: it is transparent and not editable,
        // has no selection highlight, wraps at word boundaries and uses the label's font at 12 pt.
        text.setOpaque(false);
        text.setWrapStyleWord(true);
        text.setEditable(false);
        text.setHighlighter(null);
        text.setLineWrap(true);
        text.setFont(soundLabel.getFont().deriveFont(12.0f));
    }

    public boolean isSupported() {
        return isQuickTimeInstalled();
    }

    public String getType() {
        return "Movie";
    }

    /**
     * Returns null on success, "User Cancelled" when no destination is chosen, and otherwise an
     * error message.
     */
    public String export(final Animation animation, final ProgressMonitor monitor) {
        // Records whether QTSession.open succeeded, so the catch block closes only a session that
        // was opened.
        boolean sessionOpen = false;
        try {
            // Each export starts with a fresh canvas for the drawer to attach to.
            init();

            File destFile = AnimationExporter.promptForNewFile(
                    "Save Movie As:", animation.getName());
            if (destFile == null)
                return "User Cancelled";

            // get the temporary file ready
            String temp = ".temporary";
            // Picks the first free name: ".temporary", then ".temporary 2", ".temporary 3" and so
            // on. If the first two exist, count ends at 3.
            int count = 1;
            File tempFile = new File(temp);
            while (tempFile.exists()) {
                count++;
                tempFile = new File(temp + " " + count);
            }
            // This removes the file when the JVM exits, even if export fails before the delete at
            // the end.
            tempFile.deleteOnExit();

            // The session must be open before any QuickTime object is created. It is closed again
            // on success and on failure.
            QTSession.open();
            sessionOpen = true;

            PaintableAnimation paintable = new PaintableAnimation(animation);

            // The drawer paints the PaintableAnimation at the animation's pixel size, and
            // redrawing lets each redraw call repaint the current frame.
            QTImageDrawer qid = new QTImageDrawer(paintable, new Dimension(
                    animation.getWidth(), animation.getHeight()),
                    2);
            qid.setRedrawing(true);
            canv.setClient(qid, true);
            // Packing realises the frame and canvas, so the canvas has a port for the drawer to
            // return to after frames are captured.
            QTScratchFrame.pack();

            QTFile tempQtFile = new QTFile(tempFile.getAbsoluteFile());

            // An existing file is replaced, and no resource fork is made, so the movie has to be
            // stored in the data fork by addResource.
            Movie theMovie = Movie.createMovieFile(tempQtFile, kMoviePlayer,
                    createMovieFileDeleteCurFile | createMovieFileDontCreateResFile);

            addVideoTrack(theMovie, paintable, qid, monitor);

            if (soundFile != null) {
                addAudioTrack(theMovie);
            }
            // The movie is written into the temporary file's data fork, and the stream is closed
            // before the file is reopened for conversion.
            OpenMovieFile outStream = OpenMovieFile.asWrite(tempQtFile);

            theMovie.addResource(outStream, movieInDataForkResID, tempFile
                    .getName());

            ((OpenedFile) outStream).close();

            int fileType;

            // .MOV is the fallback when neither .DV nor .AVI is selected.
            if (dvc.isSelected()) {
                monitor.setNote("Converting to Digital Video");
                fileType = kQTFileTypeDVC;
            } else if (avi.isSelected()) {
                monitor.setNote("Converting to AVI");
                fileType = kQTFileTypeAVI;
            } else {
                monitor.setNote("Converting to QuickTime Movie");
                fileType = kQTFileTypeMovie;
            }
            QTFile importFile = new QTFile(tempFile.getAbsoluteFile());
            QTFile exportFile = new QTFile(destFile.getAbsoluteFile());
            // Reopening the finished temporary file yields a fresh Movie. Players of other kinds
            // throw, and the catch block reports the exception.
            QTDrawable media = QTFactory.makeDrawable(importFile);

            if (media instanceof MoviePlayer) {
                theMovie = ((MoviePlayer) media).getMovie();
            } else if (media instanceof QTPlayer) {
                theMovie = ((QTPlayer) media).getMovieController().getMovie();
            } else {
                throw new Exception("Troubling converting movie format.");
            }

            // This creates or clears the destination file before the exporter writes to it.
            Movie.createMovieFile(exportFile, kMoviePlayer,
                    createMovieFileDeleteCurFile);
            MovieExporter theMovieExp = new MovieExporter(fileType);

            // The exporter's settings dialog is shown for the full duration before the progress
            // callback is set and the export runs.
            theMovieExp.doUserDialog(theMovie, null, 0, theMovie.getDuration());
            // Progress maps percentDone from 0 to 1 onto 0 to 100, so 0.375 reports 37. Returning
            // 0 lets the export go on.
            theMovieExp.setProgressProc(new MovieProgress() {
                public int execute(Movie m, int msg, int whatOperation,
                        float percentDone) {
                    if (monitor != null) {
                        monitor.setNote("Converting: "
                                + (int) (percentDone * 100) + "%");
                        monitor.setProgress((int) (percentDone * 100));
                    }
                    return 0;
                }
            });
            theMovieExp.toFile(exportFile, theMovie, null, 0, theMovie
                    .getDuration());

            // The session is closed before the temporary file is deleted.
            QTSession.close();
            tempFile.delete();
            return null;
        } catch (Exception ex) {
            if (sessionOpen) QTSession.close();
            ex.printStackTrace();
            // QuickTime errors carry a numeric code as their message. If the message is not a
            // number, it is returned as it is, and an exception without one by its name.
            try {
                // A message such as "-50" parses to -50 and gives "A quicktime error occurred:
                // <code text> (-50)".
                int errorNumber = Integer.parseInt(ex.getLocalizedMessage());
                return "A quicktime error occurred: "
                        + QTException.errorCodeToString(errorNumber) + " ("
                        + errorNumber + ")";
            } catch (Exception exc) {
                // A message that is null or not a number makes parseInt throw, which leads here.
                return ex.getLocalizedMessage() == null ? ex.toString() : ex.getLocalizedMessage();
            }
        }
    }

    /**
     * Builds a silent video track the size of the animation, with the animation's preferred time
     * scale. Samples are added between beginEdits and endEdits, and the whole media is then
     * inserted at track time 0 and rate 1.
     */
    private void addVideoTrack(Movie theMovie, PaintableAnimation anim,
            QTImageDrawer qid, ProgressMonitor monitor) throws Exception {
        int kNoVolume = 0;
        int kVidTimeScale = anim.animation.getPreferredTimeScale();
        Track vidTrack = theMovie.addTrack(anim.animation.getWidth(),
                anim.animation.getHeight(), kNoVolume);
        VideoMedia vidMedia = new VideoMedia(vidTrack, kVidTimeScale);

        vidMedia.beginEdits();

        addVideoSample(vidMedia, anim, qid, monitor, kVidTimeScale);

        vidMedia.endEdits();

        int kTrackStart = 0, kMediaTime = 0, kMediaRate = 1;
        // Runs after endEdits, so getDuration covers every added frame.
        vidTrack.insertMedia(kTrackStart, kMediaTime, vidMedia.getDuration(),
                kMediaRate);

    }

    /**
     * Compresses every frame with the animation codec and appends it to the media, updating the
     * monitor and checking it for cancellation.
     */
    private void addVideoSample(VideoMedia vidMedia, PaintableAnimation anim,
            QTImageDrawer qid, ProgressMonitor monitor, int kVidTimeScale)
            throws Exception {
        QDRect rect = new QDRect(anim.animation.getWidth(), anim.animation
                .getHeight());
        QDGraphics graphicsWorld = new QDGraphics(rect);
        // The buffer is sized for the worst-case compressed frame, so any frame fits in it. The
        // same locked handle is reused for every frame.
        int size = QTImage.getMaxCompressionSize(graphicsWorld, rect, graphicsWorld
                .getPixMap().getPixelSize(), codecLosslessQuality,
                kAnimationCodecType, CodecComponent.anyCodec);
        QTHandle imageHandle = new QTHandle(size, true);

        // The handle stays locked so its memory does not move while compressedImage wraps it.
        imageHandle.lock();
        RawEncodedImage compressedImage = RawEncodedImage
                .fromQTHandle(imageHandle);
        // Uses lossless spatial and temporal quality, with the key-frame rate equal to the frame
        // count.
        CSequence seq = new CSequence(graphicsWorld, rect, graphicsWorld
                .getPixMap().getPixelSize(), kAnimationCodecType,
                CodecComponent.bestFidelityCodec, codecLosslessQuality,
                codecLosslessQuality, anim.animation.getFrameCount(),
                null, 0);

        ImageDescription desc = seq.getDescription();
        anim.setCurrentFrame(0);

        qid.redraw(null);
        // Redirects the drawer into the offscreen world, which is what compressFrame reads from.
        qid.setGWorld(graphicsWorld);
        qid.setDisplayBounds(rect);
        for (int frame = 0; frame < anim.animation.getFrameCount(); frame++) {
            if (monitor != null) {
                // Thrown exceptions reach export's catch block, which returns "User cancelled." as
                // the message.
                if (monitor.isDone())
                    throw new Exception("User cancelled.");
                // Progress counts finished frames: frame index 4 of 10 reports 50.
                monitor.setProgress((frame + 1) * 100
                        / anim.animation.getFrameCount());
                monitor.setNote("Writing Movie:  Frame "+(frame + 1)+" of "+anim.animation.getFrameCount()+".");
            }

            anim.setCurrentFrame(frame);
            qid.redraw(null);

            // Compression works against the previous frame. A similarity of 0 marks a key frame,
            // and every other sample is flagged mediaSampleNotSync.
            CompressedFrameInfo info = seq.compressFrame(graphicsWorld, rect,
                    codecFlagUpdatePrevious, compressedImage);
            boolean isKeyFrame = (info.getSimilarity() == 0);
            // Clamped to at least one time unit, so a frame whose length rounds to 0 at this scale
            // still lasts 1.
            int duration = Math.max(1, anim.animation.getFrameLength(frame,
                            kVidTimeScale));
            
            // Each sample takes info.getDataSize() bytes from the start of the shared handle.
            vidMedia.addSample(imageHandle, 0, info.getDataSize(),
                    duration, desc, 1,
                    isKeyFrame ? 0 : mediaSampleNotSync);
            
        }
        // Points the drawer back at the canvas port after capture.
        qid.setGWorld(canv.getPort());
        qid.redraw(null);
    }

    // code for setting up quick time.
    static Frame QTScratchFrame = null;
    static QTCanvas canv;
    private static boolean installed;

    /**
     * Keeps one Frame across exports. removeAll drops the previous canvas before a new one is
     * added in the centre.
     */
    public static QTCanvas init() {
        if (QTScratchFrame == null) {
            QTScratchFrame = new Frame();
        }
        QTScratchFrame.removeAll();
        canv = new QTCanvas(2, .5f, .5f);
        QTScratchFrame.add("Center", canv);
        return canv;
    }

    /**
     * Once this is set, later calls return the cached result without opening another session.
     */
    private static boolean checked = false;

    public static boolean isQuickTimeInstalled() {
        if (!checked) {
            try {
                // Opening and closing a session works as a probe, and any exception counts as
                // QuickTime being absent.
                QTSession.open();
                QTSession.close();
                installed = true;
            } catch (Exception e) {
                installed = false;
            }
            checked = true;
        }
        return installed;
    }

    /**
     * Carries the parsed AIFF samples, their description and their sample count from getSound to
     * addAudioTrack.
     */
    static class SoundData {

        QTHandle sampleData;

        SoundDescription description;

        int numSamples;

    }

    /**
     * Adds all the audio as one addSample call with numSamples samples, using a media time scale
     * equal to the rounded sample rate. It then inserts the whole media at track time 0.
     */
    private void addAudioTrack(Movie theMovie) throws QTException, IOException {
        int kFullVolume = 1; // full volume
        SoundData theSound = getSound();
        // Width and height are zero because the track holds only sound.
        Track sndTrack = theMovie.addTrack(0.0f, 0.0f, kFullVolume);
        SoundMedia sndMedia = new SoundMedia(sndTrack, theSound.description
                .getSampleRateRounded());

        sndMedia.beginEdits();

        sndMedia.addSample(theSound.sampleData, 0, theSound.sampleData
                .getSize(), 1, theSound.description, theSound.numSamples, 0);

        sndMedia.endEdits();

        int kTrackStart = 0, kMediaTime = 0, kMediaRate = 1;
        sndTrack.insertMedia(kTrackStart, kMediaTime, sndMedia.getDuration(),
                kMediaRate);
    }

    /**
     * Builds the description from the AIFF header and reads the raw sample bytes that follow the
     * header's data offset.
     */
    private SoundData getSound() throws QTException, IOException {
        // Parse the file's AIFF header
        SndInfo info = SndInfo.parseAIFFHeader(OpenFile.asRead(new QTFile(
                soundFile.getAbsoluteFile())));
        SoundData soundData = new SoundData();
        SoundComponentData mySndInfo = info.sndData;
        soundData.description = new SoundDescription(mySndInfo.getFormat());
        soundData.description.setNumberOfChannels(mySndInfo
                .getNumChannels());
        soundData.description.setSampleSize(mySndInfo.getSampleSize());
        soundData.description.setSampleRate(mySndInfo.getSampleRate());

        // Extract the raw sound data
        int mySampleDataSize = mySndInfo.getSampleCount()
                * mySndInfo.getNumChannels() * (mySndInfo.getSampleSize() / 8);
        FileInputStream fis = new FileInputStream(soundFile);
        byte[] sampleBytes = new byte[mySampleDataSize];
        // Jumps past the header to where the header says the sample data begins.
        fis.skip(info.dataOffset);
        fis.read(sampleBytes, 0, mySampleDataSize);
        soundData.sampleData = new QTHandle(sampleBytes);
        soundData.numSamples = mySndInfo.getSampleCount();
        return soundData;
    }
}
