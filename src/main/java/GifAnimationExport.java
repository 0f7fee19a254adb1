/*
 * Provides the settings panel and export routine that write an Animation as an animated GIF. Three
 * radio buttons choose the palette: a reduced palette built by a ColorReducer from sampled frames,
 * an evenly spaced gray ramp, or the default 256-colour indexed palette. The button listener and
 * slider listener keep the palette controls and their label in step. export() builds the palette
 * first. It then paints each frame into an RGB image and maps it to the indexed palette through a
 * DiffusionFilter, with or without diffusion, and hands it to a Gif89Encoder. Finally it sets
 * timing and looping, runs GifMBCompressor over the result and writes the file.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.jmge.gif.Gif89Encoder;

public class GifAnimationExport extends AnimationExportPanel
{
    // variables
    JPanel colorPrefs = new JPanel( new GridBagLayout() );
    JRadioButton grays;
    JRadioButton basic;
    JRadioButton optimized;
    JSlider colorSlider = new JSlider( 4, 256 );
    JCheckBox diffusion;
    JCheckBox loopForever;
    JLabel colorLabel;
    JPanel flow;
    JComboBox comboBox;
    
    // event handlers
    ActionListener buttonListener = new ActionListener()
    {
        // The slider only matters for the optimized and gray palettes, so it is disabled for the
        // basic palette. By the time this runs, the field flow refers to the second row built in
        // the constructor (the frame-sampling combo box), because that field is reassigned there.
        public void actionPerformed( ActionEvent e )
        {
            colorLabel.setEnabled( optimized.isSelected() || grays.isSelected() );
            colorSlider.setEnabled( optimized.isSelected() || grays.isSelected() );
            // Called directly with a null event so the label's prefix switches between "Grays" and
            // "Colors" as soon as the palette changes, not only on the next slider move.
            changeListener.stateChanged( null );
            flow.setEnabled( optimized.isSelected() );
        }
    };
    
    ChangeListener changeListener = new ChangeListener()
    {
        // Largest label width and height seen so far, kept across calls so the label never
        // shrinks.
        int w = 0;
        int h = 0;
        public void stateChanged( ChangeEvent e )
        {
            if ( grays.isSelected() )
                colorLabel.setText( "Grays: (" + colorSlider.getValue() + ") " );
            else
                colorLabel.setText( "Colors: (" + colorSlider.getValue() + ") " );
                // These lines run after either branch above. Pinning the preferred size to the
                // largest size seen stops the slider from shifting sideways when the text changes
                // length, for example from "Colors: (8) " to "Colors: (256) ".
                w = Math.max( w, colorLabel.getWidth() );
                w = Math.max( w, colorLabel.getPreferredSize().width );
                h = Math.max( h, colorLabel.getHeight() );
                h = Math.max( h, colorLabel.getPreferredSize().height );
                // Before the label is laid out, its width and height can both be zero; no size is
                // forced until a real width is known.
                if ( w > 0 )
                    colorLabel.setPreferredSize( new Dimension( w, h ) );
        }
    };
    
    // constructor
    public GifAnimationExport()
    {
        setLayout( new GridBagLayout() );
        Insets defaultInsets = new Insets( 2, 5, 2, 5 );
        GridBagConstraints c = new GridBagConstraints();
        // Row 0 of colorPrefs is left empty because gridy is incremented before each add.
        c.gridx = 0;
        c.gridy = 0;
        c.insets = defaultInsets;
        c.anchor = GridBagConstraints.WEST;
        
        ButtonGroup group = new ButtonGroup();
        grays = new JRadioButton( "Grayscale Palette", false );
        group.add( grays );
        c.gridy++;
        colorPrefs.add( grays, c );
        
        basic = new JRadioButton( "Basic Palette", false );
        group.add( basic );
        c.gridy++;
        colorPrefs.add( basic, c );
        
        optimized = new JRadioButton( "Optimized Palette", true );
        group.add( optimized );
        c.gridy++;
        colorPrefs.add( optimized, c );
        
        flow = new JPanel( new FlowLayout() );
        colorLabel = new JLabel( " " );
        // The slider range is 4 to 256 and it snaps to ticks every 4, so values run 4, 8, …, 256.
        colorSlider.setMinorTickSpacing( 4 );
        colorSlider.setSnapToTicks( true );
        // The listener is attached before setValue so the initial value change fills the label. A
        // JSlider built from a range starts at its midpoint, here 130, so setting 256 fires a
        // change.
        colorSlider.addChangeListener( changeListener );
        colorSlider.setValue( 256 );
        flow.add( colorLabel );
        flow.add( colorSlider );
        c.gridy++;
        colorPrefs.add( flow, c );

        //Panel that enables or disables all of its child components together.
        c.gridy++;
        // The flow field is reused here, so the label-and-slider row above stays reachable only
        // through colorPrefs.
        flow = new JPanel(new FlowLayout()) {
            public void setEnabled(boolean b)
            {
                Component[] components = getComponents();
                for (int i = 0; i < components.length; i++)
                {
                    if (components[i] instanceof JComponent)
                    {
                        ((JComponent) components[i]).setEnabled(b);
                    }
                }
            }
        };
        flow.add(new JLabel("Gather colors from every "));
        comboBox = new JComboBox();
        comboBox.addItem( "single" );
        comboBox.addItem( "second" );
        comboBox.addItem( "third" );
        comboBox.addItem( "fourth" );
        comboBox.addItem( "fifth" );
        comboBox.addItem( "tenth" );
        flow.add(comboBox);
        flow.add(new JLabel(" frame."));
        colorPrefs.add( flow, c );
        colorPrefs.setBorder( new TitledBorder( new EtchedBorder(), "Color Options" ) );

        // The same constraints object is reset to row 0 for the outer panel, which stacks the
        // colour box, the loop checkbox and the diffusion checkbox.
        c.gridx = 0;
        c.gridy = 0;
        c.insets = defaultInsets;
        add( colorPrefs, c );
        
        loopForever = new JCheckBox( "Loop Forever", true );
        c.gridy++;
        add( loopForever, c );
        
        c.gridy++;
        diffusion = new JCheckBox( "Use Diffusion", false );
        add( diffusion, c );
        

        
        grays.addActionListener( buttonListener );
        basic.addActionListener( buttonListener );
        optimized.addActionListener( buttonListener );
    }
    
    // implement AnimationExportPanel
    public boolean isSupported()
    {
        return true;
    }
    
    public String getType()
    {
        return "Animated Gif";
    }
    
    /**
     * Returns null on success. Otherwise it returns a message: "User Cancelled" when no file was
     * chosen, or the exception's message, or its name when it has none.
     */
    public String export( Animation a, ProgressMonitor p )
    {
        try
        {
            // Cancelling the file chooser returns before any frame is painted.
            File newFile = AnimationExporter.promptForNewFile( "Save GIF as:", a.getName() );
            if ( newFile == null )
                return "User Cancelled";
            
            String annotation = "Created with Cartoon Editor v1.441.";
            
            // set color model
            BufferedImage bi;
            IndexColorModel colorIndex = null;
            ColorReducer colorReducer = null;
            BufferedImage fullImage =
                new BufferedImage( a.getWidth(), a.getHeight(), BufferedImage.TYPE_INT_RGB );
            if ( optimized.isSelected() )
            {
                colorReducer = new ColorReducer();
                // Combo index 0 to 4 gives a stride of 1 to 5 frames, and the last entry, index 5
                // ("tenth"), is mapped to 10.
                int stride = comboBox.getSelectedIndex()+1;
                if ( stride == 6 ) stride = 10;
                // Only every stride-th frame feeds the color reducer. With 20 frames and stride =
                // 10, frames 0 and 10 are sampled and progress shows 5% then 55%.
                for ( int curFrame = 0; curFrame < a.getFrameCount(); curFrame += stride )
                {
                    a.paint( fullImage.getGraphics(), curFrame );
                    colorReducer.addImage( fullImage );
                    if ( p != null )
                    {
                        if ( p.isDone() )
                            throw new Exception( "User cancelled." );
                        // Integer percent of frames processed; for example, with 3 frames this
                        // reports 33, 66, then 100.
                        p.setProgress( (curFrame+1)*100 / a.getFrameCount() );
                        p.setNote( "Collecting Colors:  Frame " + (curFrame+1) + " of " + a.getFrameCount() + "." );
                    }
                }
                // The slider value, 4 to 256, becomes the palette size passed to the reducer.
                colorReducer.reduceTo( colorSlider.getValue(), p );
                colorIndex = colorReducer.getIndexColorModel();
                bi = new BufferedImage( a.getWidth(), a.getHeight(), BufferedImage.TYPE_BYTE_INDEXED, colorIndex );
            }
            else if ( grays.isSelected() )
            {
                // Builds a linear ramp from black to white. With 4 grays the entries are 0, 85,
                // 170 and 255. The slider minimum of 4 keeps length-1 nonzero.
                byte[] grayValues = new byte[colorSlider.getValue()];
                for (int i = 0; i < grayValues.length; i++)
                    grayValues[i] = (byte) ( (i*255)/(grayValues.length-1) );
                
                IndexColorModel grayModel = new IndexColorModel(8, colorSlider.getValue(),
                    grayValues, grayValues, grayValues);
                bi = new BufferedImage( a.getWidth(), a.getHeight(),
                    BufferedImage.TYPE_BYTE_INDEXED, grayModel );
            }
            else
            {
                // using a standard 256 color default is fine.
                bi = new BufferedImage( a.getWidth(), a.getHeight(), BufferedImage.TYPE_BYTE_INDEXED );
            }
            
            // compose frames
            Gif89Encoder gifenc = new Gif89Encoder( (IndexColorModel) bi.getColorModel() );
            // fullImage is the RGB working canvas. Every frame is painted into it and then mapped
            // into the indexed image bi.
            Graphics2D g = fullImage.createGraphics();
            
            if ( p != null ) p.setNote( "Preparing Color Map..." );
            // The diffusion checkbox is passed as the filter's flag, so the same filter object
            // serves both modes.
            DiffusionFilter diffuse =
                new DiffusionFilter( (IndexColorModel)bi.getColorModel(), 2.0, diffusion.isSelected() );
            for ( int frame = 0; frame < a.getFrameCount(); frame++ )
            {
                a.paint( g, frame );
                diffuse.diffuse( fullImage, bi );
                gifenc.addFrame( bi.getWidth(), bi.getHeight(),
                    ((DataBufferByte)bi.getRaster().getDataBuffer()).getData() );
                if ( p != null )
                {
                    // A cancel from the progress monitor is raised as an exception. The catch
                    // block below turns it into the returned message.
                    if ( p.isDone() )
                       throw new Exception( "User cancelled." );
                    p.setProgress( (frame + 1) * 100 / a.getFrameCount() );
                    p.setNote( "Writing Gif:  Frame " + (frame+1) + " of " + a.getFrameCount() + "." );
                }
            }
            
            gifenc.setComments( annotation );
            // In the GIF looping extension a count of 0 means repeat forever, so unchecking the
            // box plays the animation once.
            gifenc.setLoopCount( loopForever.isSelected() ? 0 : 1 );
            
            // Delays are set after all frames are added because getFrameAt indexes the frames
            // already in the encoder.
            for ( int i = 0; i < a.getFrameCount(); i++ )
            {
                gifenc.getFrameAt( i ).setDelay( a.getFrameLength( i, 100 ) ); // 100 = 1 second
            }
            
            // Compression runs after delays are set because it merges the delays of unchanged
            // frames into the previous frame.
            gifenc = GifMBCompressor.compress( gifenc );
            //note gifenc gets re-objectified in GifMBCompressor.  This allocates space.
            
            FileOutputStream fos = new FileOutputStream( newFile );
            // The stream is closed in the finally block even when encoding throws; that exception
            // then reaches the catch below.
            try { gifenc.encode( fos ); }
            finally { fos.close(); }
            return null;
        }
        catch ( Exception x )
        {
            // Every failure, including user cancellation during painting, ends up here and is
            // reported through the returned string rather than thrown.
            x.printStackTrace();
            return x.getLocalizedMessage() == null ? x.toString() : x.getLocalizedMessage();
        }
    }
}
