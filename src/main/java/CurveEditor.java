/*
 * Provides the interactive editor for one Curve: it places a new shape, adds nodes one click at a
 * time, moves nodes, shapes each node's tangents with arrow handles, moves gradient end points and
 * edits fill, outline and stroke through shared inspectors. Mouse presses decide what a drag will
 * change by setting the node index and arrow flags, mouseDragged applies that change, and
 * mouseReleased clears it, while prevSelectedNode keeps the last chosen node for painting and
 * arrow keys. The toolbar and the PublicAccess inspectors are built once per Editor and stored in
 * its globals map, so every CurveEditor in that editor shares them. Inspector edits come back
 * through publicAccessChanged, which merges them into the curve's fill, frame, width or closed
 * state.
 */
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JToolBar;

public class CurveEditor extends EditorObject
{
  /**
   * Shared through editor.globals; initialize either builds these or reads them back.
   */
  protected JToolBar toolbar;
  protected AbstractAction[] actions;
  protected JComponent[] componentArray;

  /**
   * Inspectors bound by editNewObject to this editor's color, gradient and pattern fields, or to
   * fakeLead for stroke settings.
   */
  protected PublicAccess colorEditor;
  protected PublicAccess gradientEditor;
  protected PublicAccess patternEditor;
  protected PublicAccess strokeInfo;
  /**
   * Static proxy for the stroke inspector, shared by all instances: the curve's width, frame and
   * closed flag are copied into it before the panel is shown and copied back in
   * publicAccessChanged.
   */
  protected static Curve fakeLead = new Curve();

  public Curve curve;
  /**
   * While true, the curve's last point is a rubber-band point that follows the mouse and is not
   * yet a real node.
   */
  protected boolean addingPoints = false;
  /**
   * Set for a shape just created; mouseMoved carries the whole curve to the pointer until the
   * first press drops it.
   */
  protected boolean draggingNewShape = false;
  protected Editor editor;
  /**
   * Node grabbed by the current press, reset to -1 on release; prevSelectedNode survives release
   * and names the node whose arrows are drawn and that arrow keys nudge.
   */
  protected int selectedNode = -1;
  protected int prevSelectedNode = -1;
  /**
   * Each flag marks which handle the current press grabbed; mouseDragged tests them in this order
   * and mouseReleased clears them.
   */
  protected boolean leftarrow = false;
  protected boolean rightarrow = false;
  protected boolean color1arrow = false;
  protected boolean color2arrow = false;
  /**
   * Last drag point in curve coordinates; its difference to the new point gives the step for
   * translating the whole curve.
   */
  protected Point oldMouseLoc = null;
  /**
   * Tangent mode of the chosen node: 0 means no tangents (all joint values zero), 1 means both
   * tangents equal, 2 means they are set independently.
   */
  protected int nodeMode = 0;

  protected static Color tWhite = new Color(255,255,255,100);
  protected static Color transparent = new Color(0,0,0,0);
  protected static Color tBlack = new Color(0,0,0,100);

  /**
   * Half-transparent arrow fills: green for mode 1 tangent arrows, blue for mode 2.
   */
  protected static Color uniform = new Color(0,255,0,128);
  protected static Color separate = new Color(0,0,255,128);

  /**
   * Properties the inspectors edit by name ("color", "gradient", "pattern"); they are loaded from
   * the fill before an inspector opens.
   */
  public Color color = Color.white;
  public GradientPaint gradient = new GradientPaint(0,0,Color.white,0,0,Color.white);
  public TexturePaint pattern;
  /**
   * Scratch point reused by drawNodes for each node's transformed position.
   */
  Point p = new Point();

  /**
   * Builds or fetches the shared toolbar and inspectors; it is called again from actionPerformed,
   * getCustomPanel and setSelected and returns at once after the first time.
   */
  public void initialize()
  {
    if (componentArray != null) return;
    editor = cartoonEditor.getEditor();
    // No stored toolbar yet means this is the first CurveEditor in this editor, so it creates the
    // shared pieces.
    if (editor.globals.get("CurveEditor.toolbar")==null)
    {
      componentArray = new JComponent[1];
      toolbar = new JToolBar("Shape Options");
      toolbar.setFloatable(false);
      actions = new AbstractAction[5];
      // The fifth argument of each call is the action command that actionPerformed compares
      // against.
      actions[0] = Editor.addToToolbar(toolbar,"rotate.gif","Rotate","Click here to adjust rotation.","Rotate",cartoonEditor,cartoonEditor.ptm);
      actions[1] = Editor.addToToolbar(toolbar,"fillcolor.gif","Color","Click here to adjust solid fill color.","Color",cartoonEditor,cartoonEditor.ptm);
      actions[2] = Editor.addToToolbar(toolbar,"fillgradient.gif","Gradent","Click here to adjust gradient fill.","Gradient",cartoonEditor,cartoonEditor.ptm);
      actions[3] = Editor.addToToolbar(toolbar,"fillpattern.gif","Pattern","Click here to adjust pattern fill.","Pattern",cartoonEditor,cartoonEditor.ptm);
      actions[4] = Editor.addToToolbar(toolbar,"adjustpen.gif","Pen","Click here to adjust pen properties.","Pen",cartoonEditor,cartoonEditor.ptm);
      componentArray[0] = toolbar;

      try
      {
        colorEditor = new PublicAccess(Class.forName("java.awt.Color"));
        gradientEditor = new PublicAccess(Class.forName("java.awt.GradientPaint"));
        patternEditor = new PublicAccess(Class.forName("java.awt.TexturePaint"));
        // The stroke inspector exposes only these three properties of the current curve's runtime
        // class and edits fakeLead rather than any real curve.
        String[] restrictions = {"closed","strokeWidth","frame"};
        strokeInfo = new PublicAccess(curve.getClass(),restrictions);
        strokeInfo.editNewObject(fakeLead);
        colorEditor.addChangeListener(editor);
        gradientEditor.addChangeListener(editor);
        patternEditor.addChangeListener(editor);
        strokeInfo.addChangeListener(editor);
      } catch (Exception e)
      {
        // If creation throws, the error is shown and the stores below still run.
        Cartoon.showError(e,true);
      }
      // Stored so that every later instance takes the else branch and shares these objects.
      editor.globals.put("CurveEditor.toolbar",toolbar);
      editor.globals.put("CurveEditor.actions",actions);
      editor.globals.put("CurveEditor.componentArray",componentArray);
      editor.globals.put("CurveEditor.colorEditor",colorEditor);
      editor.globals.put("CurveEditor.gradientEditor",gradientEditor);
      editor.globals.put("CurveEditor.patternEditor",patternEditor);
      editor.globals.put("CurveEditor.strokeInfo",strokeInfo);
    } else
    {
      toolbar = (JToolBar) editor.globals.get("CurveEditor.toolbar");
      actions = (AbstractAction[]) editor.globals.get("CurveEditor.actions");
      componentArray = (JComponent[]) editor.globals.get("CurveEditor.componentArray");
      colorEditor = (PublicAccess) editor.globals.get("CurveEditor.colorEditor");
      gradientEditor = (PublicAccess) editor.globals.get("CurveEditor.gradientEditor");
      patternEditor = (PublicAccess) editor.globals.get("CurveEditor.patternEditor");
      strokeInfo = (PublicAccess) editor.globals.get("CurveEditor.strokeInfo");
    }
  }

  public JComponent[] getCustomPanel()
  {
    // Lazily initializes, so the panel exists even before any selection or action.
    if (actions == null) initialize();
    return componentArray;
  }

  /**
   * Snaps the event's point onto the first node within tolerance by translating the event in
   * place; setting i to npoints ends the loop after the first hit. Example: node (50,40), event
   * (52,38), tolerance 6 gives a shift of (-2,+2), so the event lands on (50,40).
   */
  public void autoAlign(MouseEvent e)
  {
    for (int i=0; i< curve.npoints; i++)
      if (nearNode(e.getPoint(),i,getTolerance()) >= 0)
      {
        e.translatePoint(-e.getPoint().x + curve.xpoints[i], -e.getPoint().y + curve.ypoints[i]);
        i = curve.npoints;
      }
  }

  /**
   * Merges one inspector change, identified by its description string, into the curve; nothing
   * changes while the curve is locked, and any exception is only printed.
   */
  public void publicAccessChanged(PAEvent e, PublicAccess access)
  {
    if (getObject().isLocked()) return;
    String typeName = access.getMainPanel().getAccessor().getType().getName();
    try
    {
      // A plain colour change merges only the edited part. Example: fill (10,20,30,255), inspector
      // colour (200,0,0,128) and "Color.alpha" give (10,20,30,128).
      if (e.getDescription().equals("Color.alpha") || e.getDescription().equals("Color.rgb"))
      {
        Color old = Color.white;
        if (curve.fill instanceof Color)
          old = (Color) curve.fill;
        Color c = (Color) access.getMainPanel().getAccessor().get();
        if (curve.fill instanceof Color)
        {
          if (e.getDescription().equals("Color.alpha"))
            curve.fill = new Color(old.getRed(),old.getGreen(),old.getBlue(),c.getAlpha());
          if (e.getDescription().equals("Color.rgb"))
            curve.fill = new Color(c.getRed(),c.getGreen(),c.getBlue(),old.getAlpha());
        } else if (curve.fill instanceof GradientPaint)
        {
          GradientPaint gp = (GradientPaint) curve.fill;
          if (e.getDescription().equals("Color.alpha"))
          {
            old = gp.getColor1();
            Color color1 = new Color(old.getRed(),old.getGreen(),old.getBlue(),c.getAlpha());
            old = gp.getColor2();
            Color color2 = new Color(old.getRed(),old.getGreen(),old.getBlue(),c.getAlpha());
            curve.fill = new GradientPaint(gp.getPoint1(),color1,gp.getPoint2(),color2,gp.isCyclic());
          }
          if (e.getDescription().equals("Color.rgb"))
          {
            old = gp.getColor1();
            Color rgbColor = new Color(c.getRed(),c.getGreen(),c.getBlue(),old.getAlpha());
            old = gp.getColor2();
            Color alphaColor = new Color(old.getRed(),old.getGreen(),old.getBlue(),c.getAlpha());
            curve.fill = new GradientPaint(gp.getPoint1(),rgbColor,gp.getPoint2(),alphaColor,gp.isCyclic());
          }
        } else
          curve.fill = c;
      } else if (e.getDescription().startsWith("TexturePaint"))
      {
        curve.fill = (Paint) access.getMainPanel().getAccessor().get();
      } else if (e.getDescription().startsWith("GradientPaint"))
      {
        GradientPaint grad = (GradientPaint) access.getMainPanel().getAccessor().get();
        // "begin" or "end" in the description picks which end colour to merge; an edit that is
        // neither RGB nor alpha takes only the cyclic flag from the inspector, and both points
        // stay where they were.
        if (curve.fill instanceof GradientPaint) // Preserve old color1, color2, point1 and point2
        {
          grad = (GradientPaint) curve.fill;
          boolean isCyclic = grad.isCyclic();
          Color old = ((GradientPaint) curve.fill).getColor1();
          Color chosen = ((GradientPaint) access.getMainPanel().getAccessor().get()).getColor1();
          if (e.getDescription().indexOf("end") != -1) 
          { 
            old = ((GradientPaint) curve.fill).getColor2(); 
            chosen = ((GradientPaint) access.getMainPanel().getAccessor().get()).getColor2(); 
          }
          Color newColor = Color.white;

          if (e.getDescription().indexOf("Color.rgb") != -1)
            newColor = new Color(chosen.getRed(),chosen.getGreen(),chosen.getBlue(),old.getAlpha());
          else if (e.getDescription().indexOf("Color.alpha") != -1)
            newColor = new Color(old.getRed(),old.getGreen(),old.getBlue(),chosen.getAlpha());
          else
          { isCyclic = ((GradientPaint) access.getMainPanel().getAccessor().get()).isCyclic(); }
          if (e.getDescription().indexOf("begin") != -1)
          {
            grad = new GradientPaint(grad.getPoint1(),newColor,grad.getPoint2(),grad.getColor2(),isCyclic);
          } else if (e.getDescription().indexOf("end") != -1)
          {
            grad = new GradientPaint(grad.getPoint1(),grad.getColor1(),grad.getPoint2(),newColor,isCyclic);
          } else
          {
            grad = new GradientPaint(grad.getPoint1(),grad.getColor1(),grad.getPoint2(),grad.getColor2(),isCyclic);
          }
        } else
        {
          // With no gradient yet, the inspector's two colours are spread along the bounds'
          // diagonal from 20% to 80%; for bounds (100,50,200,100) that is (140,70) to (260,130),
          // and the gradient is not cyclic.
          Rectangle r = curve.getBounds();
          grad = new GradientPaint(
            new Point(r.x + (int) (0.2 * r.width), r.y + (int)(0.2 * r.height)),
            grad.getColor1(),
            new Point(r.x + (int) (0.8 * r.width), r.y + (int)(0.8 * r.height)),
            grad.getColor2());
        }
        curve.fill = grad;
      } else if (typeName.equals("Curve") && fakeLead != null)
      {
        if (e.getDescription().indexOf("closed") != -1)
        {
          curve.setClosed(fakeLead.isClosed());
        } else if (e.getDescription().indexOf("strokewidth") != -1)
        {
          curve.setStrokeWidth(fakeLead.getStrokeWidth().get());
          // Width changes the outline's extent, so the transform handles are refreshed.
          cartoonEditor.updateTransformers(false);
        } else if (e.getDescription().indexOf("frame.Color.alpha") != -1)
        {
          curve.frame = new Color(curve.frame.getRed(),curve.frame.getGreen(),curve.frame.getBlue(),fakeLead.frame.getAlpha());
        } else if (e.getDescription().indexOf("frame.Color.rgb") != -1)
        {
          curve.frame = new Color(fakeLead.frame.getRed(),fakeLead.frame.getGreen(),fakeLead.frame.getBlue(),curve.frame.getAlpha());
        }
      }
    } catch (Exception ex) { ex.printStackTrace(); }
  }

  /**
   * Opens the inspector named by the action command, first converting or copying the fill so the
   * inspector starts from the curve's current paint; it always returns true.
   */
  public boolean actionPerformed(ActionEvent e)
  {
    initialize();
    cartoonEditor.getSelectedObjects();
    boolean repaint = true;

    if (e.getActionCommand().equals("Color"))
    {
      // A non-colour fill is replaced by the last edited colour (white at first) before the colour
      // inspector opens; a colour fill is the colour edited.
      if (!(curve.fill instanceof Color))
        curve.fill = color;
      else color = (Color) curve.fill;
      colorEditor.editNewObject(this,"color");
      editor.inspector.setInspectorPanel(colorEditor,true);
    }
    else if (e.getActionCommand().equals("Gradient"))
    {
      // A non-gradient fill becomes a one-colour gradient (the solid colour, or white for other
      // fills) across 20% to 80% of the bounds, so the gradient arrows have somewhere to appear.
      if (!(curve.fill instanceof GradientPaint))
      {
        Color defaultColor = Color.white;
        if (curve.fill instanceof Color) defaultColor = (Color) curve.fill;
        Rectangle r = curve.getBounds();
        curve.fill = new GradientPaint(
            new Point(r.x + (int) (0.2 * r.width), r.y + (int)(0.2 * r.height)),
            defaultColor,
            new Point(r.x + (int) (0.8 * r.width), r.y + (int)(0.8 * r.height)),
            defaultColor);
      }
      gradient = (GradientPaint) curve.fill;
      gradientEditor.editNewObject(this,"gradient");
      editor.inspector.setInspectorPanel(gradientEditor,true);
    }
    else if (e.getActionCommand().equals("Pattern"))
    {
      // A non-texture fill leaves the pattern field as it was, so the inspector shows the last
      // pattern edited by this editor.
      if (curve.fill instanceof TexturePaint)
        pattern = (TexturePaint) curve.fill;
      patternEditor.editNewObject(this,"pattern");
      editor.inspector.setInspectorPanel(patternEditor,true);
    } else if (e.getActionCommand().equals("Pen"))
    {
      // fakeLead is loaded from this curve and the inspector told of the change so the shared
      // stroke panel shows this curve's values.
      fakeLead.setStrokeWidth(curve.getStrokeWidth().get());
      fakeLead.frame = curve.frame;
      fakeLead.setClosed(curve.isClosed());
      strokeInfo.changeMade(editor,"Update Stroke Info",null);
      editor.inspector.setInspectorPanel(strokeInfo,true);
    }
    return repaint;
  }

  /**
   * True only for an unlocked curve with no points.
   */
  public boolean scaleImmediately()
  {
    if (getObject().isLocked()) return false;
    if (curve.npoints > 0) return false;
    return true;
  }

  public Object clone()
  {
    // Delegates to the copy constructor, which copies the curve itself.
    return new CurveEditor(this);
  }

  public CartoonObject getObject()
  {
    return curve;
  }

  /**
   * Editor for a finished shape being placed: mouseMoved moves it with the pointer and the first
   * press ends placement.
   */
  public CurveEditor(Curve shape)
  {
    curve = shape;
    draggingNewShape = true;
    addingPoints = false;
  }

  /**
   * Copies the curve through the Oval or Curve copy constructor so the clone has its own points;
   * node indices, arrow flags and the gradient and pattern fields are not copied.
   */
  public CurveEditor(CurveEditor other)
  {
    if (other.curve instanceof Oval)
      curve = new Oval((Oval) other.curve);
    else
      curve = new Curve(other.curve);
    cartoonEditor = other.cartoonEditor;
    color = other.color;
    addingPoints = other.addingPoints;
    selected = other.selected;
    unselected = other.unselected;
    nodeMode = other.nodeMode;
    draggingNewShape = other.draggingNewShape;
  }

  /**
   * Starts drawing a new curve: the single point at (0,0) is the rubber-band point that mouseMoved
   * moves to the pointer.
   */
  public CurveEditor()
  {
    curve = new Curve();
    addingPoints = true;
    curve.addPoint(0, 0);
  }

  public String informerGradientText()
  {
    GradientPaint f = (GradientPaint) curve.fill;
    String s = "Gradient stretches from (" + (int) f.getPoint1().getX() + "," + (int) f.getPoint1().getY() + ")";
    s += " to (" + (int) f.getPoint2().getX() + "," + (int) f.getPoint2().getY() + ").";
    return s;
  }

  /**
   * Folds the angle of the incoming tangent into 0 to 90 degrees with one decimal. Example:
   * dx1=-10, dy1=10 gives 135°, stored as 1350, folded to 1800-1350=450, shown as "45.0°".
   */
  public String informerSlopeText(int node)
  {
    int degrees = (int) (10*Math.toDegrees(Math.atan2(curve.joint[node].dy1,curve.joint[node].dx1)));
    if (degrees < 0) degrees*=-1;
    if (degrees > 900) degrees = 1800 - degrees;
    return "Node: " + (node+1) + ".  Slope: " + (degrees/10.0f) + "\u00B0";
  }

  public String informerNodeText(int node, boolean showLoc)
  {
    // Nodes are shown numbered from 1.
    String s = "Node #" + (node+1);
    if (showLoc) s += " at (" + curve.xpoints[node] + "," + curve.ypoints[node] + ")";
    s+= ".";
    return s;
  }

  /**
   * While drawing, the rubber-band point follows the pointer and snaps onto the first node (for
   * closing) or the last placed node (for finishing) when near them. With only one point,
   * npoints-2 is -1 and nearNode returns -1, so no snap happens.
   */
  public boolean mouseMoved(MouseEvent e)
  {
    if (getObject().isLocked()) return false;
    if (addingPoints)
    {
      curve.setPoint(curve.npoints - 1, e.getPoint().x, e.getPoint().y);
      if (nearNode(e.getPoint(), 0, getTolerance()) >= 0 && curve.npoints > 1)
        curve.setPoint(curve.npoints - 1, curve.xpoints[0], curve.ypoints[0]);
      if (nearNode(e.getPoint(), curve.npoints - 2, getTolerance()) >= 0)
        curve.setPoint(curve.npoints - 1, curve.xpoints[curve.npoints - 2], curve.ypoints[curve.npoints - 2]);
      return true;
    }
    else if (draggingNewShape)
    {
      // Placing a new shape: the whole curve follows the pointer.
      curve.setLocation(e.getPoint());
      return true;
    }
    return false;
  }

  protected Point scrapPoint = new Point();
  /**
   * Applies the drag to whatever mousePressed grabbed, in curve coordinates; with Shift held,
   * useShiftKey constrains the event against an anchor and the point is mapped again.
   */
  public boolean mouseDragged(MouseEvent e)
  {
    if (getObject().isLocked()) return false;
    Point p = Cartoon.getInverseTransformedPoint(e.getPoint(),curve);

    if (leftarrow)
    {
      if (e.isShiftDown())
      {
        scrapPoint.x = curve.xpoints[prevSelectedNode];
        scrapPoint.y = curve.ypoints[prevSelectedNode];
        cartoonEditor.useShiftKey(e,scrapPoint);
        p = Cartoon.getInverseTransformedPoint(e.getPoint(),curve);
      }
      // The left arrow points opposite the incoming tangent, so the tangent is node minus pointer,
      // stretched by gradFromScreen; mode 1 copies it to the outgoing side.
      curve.joint[prevSelectedNode].dx1 = gradFromScreen(curve.xpoints[prevSelectedNode] - p.x);
      curve.joint[prevSelectedNode].dy1 = gradFromScreen(curve.ypoints[prevSelectedNode] - p.y);
      if (nodeMode == 1)
      {
        curve.joint[prevSelectedNode].dx2 = curve.joint[prevSelectedNode].dx1;
        curve.joint[prevSelectedNode].dy2 = curve.joint[prevSelectedNode].dy1;
      }
      curve.setJoint(prevSelectedNode, curve.joint[prevSelectedNode]);
      cartoonEditor.informerString = informerSlopeText(prevSelectedNode);
      return true;
    } else if (rightarrow || addingPoints)
    {
      // While drawing, selectedNode is the new rubber-band point, so the node just placed is the
      // one before it and its outgoing tangent is set.
      int theNode = prevSelectedNode;
      if (addingPoints) theNode = selectedNode - 1;
      if (e.isShiftDown())
      {
        scrapPoint.x = curve.xpoints[theNode];
        scrapPoint.y = curve.ypoints[theNode];
        cartoonEditor.useShiftKey(e,scrapPoint);
        p = Cartoon.getInverseTransformedPoint(e.getPoint(),curve);
      }
      curve.joint[theNode].dx2 = gradFromScreen(p.x - curve.xpoints[theNode]);
      curve.joint[theNode].dy2 = gradFromScreen(p.y - curve.ypoints[theNode]);
      // A first tangent drag on a mode 0 node switches it to mode 1, so both tangents follow.
      if (nodeMode == 0) nodeMode++;
      if (nodeMode == 1)
      {
        curve.joint[theNode].dx1 = curve.joint[theNode].dx2;
        curve.joint[theNode].dy1 = curve.joint[theNode].dy2;
      }
      curve.setJoint(theNode, curve.joint[theNode]);
      cartoonEditor.informerString = informerSlopeText(theNode);
      return true;
    } else if (color1arrow)
    {
      if (curve.fill instanceof GradientPaint)
      {
        GradientPaint f = (GradientPaint) curve.fill;
        if (e.isShiftDown())
        {
          scrapPoint.x = (int) f.getPoint2().getX();
          scrapPoint.y = (int) f.getPoint2().getY();
          cartoonEditor.useShiftKey(e,scrapPoint);
          p = Cartoon.getInverseTransformedPoint(e.getPoint(),curve);
        }
        // Moves the gradient's start to the pointer; Shift constrains it against the end point.
        // The end-point branch below mirrors this.
        curve.fill = new GradientPaint(p,f.getColor1(),f.getPoint2(),f.getColor2(),f.isCyclic());
        cartoonEditor.informerString = informerGradientText();
      }
      return true;
    } else if (color2arrow)
    {
      if (curve.fill instanceof GradientPaint)
      {
        GradientPaint f = (GradientPaint) curve.fill;
        if (e.isShiftDown())
        {
          scrapPoint.x = (int) f.getPoint1().getX();
          scrapPoint.y = (int) f.getPoint1().getY();
          cartoonEditor.useShiftKey(e,scrapPoint);
          p = Cartoon.getInverseTransformedPoint(e.getPoint(),curve);
        }
        curve.fill = new GradientPaint(f.getPoint1(),f.getColor1(),p,f.getColor2(),f.isCyclic());
        cartoonEditor.informerString = informerGradientText();
      }
      return true;
    } else if (selectedNode != -1)
    {
      if (e.isShiftDown())
      {
        cartoonEditor.useShiftKey(e,cartoonEditor.clickLoc);
        p = Cartoon.getInverseTransformedPoint(e.getPoint(),curve);
      }
      // Moves the grabbed node, with Shift constraining against the original click location.
      curve.setPoint(selectedNode, p.x, p.y);
      cartoonEditor.informerString = informerNodeText(selectedNode,true);
    } else if (oldMouseLoc != null) // translate all nodes
    {
      if (e.isShiftDown())
      {
        cartoonEditor.useShiftKey(e,cartoonEditor.clickLoc);
        p = Cartoon.getInverseTransformedPoint(e.getPoint(),curve);
      }
      // No node or handle grabbed: the whole curve moves by the step since the last drag point.
      int dx = p.x - oldMouseLoc.x;
      int dy = p.y - oldMouseLoc.y;
      curve.translateWithoutAnchor(dx,dy);
    }
    oldMouseLoc = p;
    return true;
  }

  /**
   * Clears the grab but keeps prevSelectedNode, so the node's arrows stay visible after release.
   */
  public boolean mouseReleased(MouseEvent e)
  {
    leftarrow = false;
    rightarrow = false;
    color1arrow = false;
    color2arrow = false;
    selectedNode = -1;
    return false;
  }

  /**
   * Equal when the placing and adding flags, the unselected flag and the curves agree.
   */
  public boolean equals(Object obj)
  {
    if (obj == null) return false;
    if (obj instanceof CurveEditor)
    {
      if (obj == this) return true;
      if ( ((CurveEditor) obj).draggingNewShape != draggingNewShape) return false;
      if ( ((CurveEditor) obj).addingPoints != addingPoints) return false;
      if ( ((CurveEditor) obj).unselected != unselected) return false;
      if ( ((CurveEditor) obj).curve.equals(curve) ) return true;
    }
    return false;
  }

  /**
   * Decides what the following drag will change. Hit tests run in order: drawing clicks, tangent
   * arrows, gradient arrows, then nodes; an arrow press returns before prevSelectedNode is
   * updated.
   */
  public boolean mousePressed(MouseEvent e)
  {
    if (getObject().isLocked()) return false;
    Point p = Cartoon.getInverseTransformedPoint(e.getPoint(),curve);
    oldMouseLoc = p;
    int oldNode = selectedNode;
    int tolerance = getTolerance();
    if (addingPoints)
    {
      // A click on the first node closes the curve and a click on the last placed node leaves it
      // open; either way the rubber-band point is dropped by decrementing npoints.
      if ( (nearNode(p,0,tolerance) >= 0) && (curve.npoints > 1))
      {
        curve.setClosed(true);
        addingPoints = false;
        curve.npoints--;
        selectedNode = 0;
      } else if (nearNode(p,curve.npoints - 2,tolerance) >= 0)
      {
        curve.setClosed(false);
        addingPoints = false;
        curve.npoints--;
        selectedNode = curve.npoints - 1;
      } else
      {
        // Otherwise the rubber-band point stays where it is as a real node and a new rubber-band
        // point is appended after it.
        curve.addPoint(p.x,p.y);
        selectedNode = curve.npoints - 1;
      }
      cartoonEditor.informerString+="  Drag the mouse to adjust the slope.";
      // A finished curve of just two nodes gets a fully transparent fill.
      if (!addingPoints && curve.npoints == 2) curve.fill = new Color(255,255,255,0);
    } else if (!draggingNewShape)
    {
      if (isLeftArrow(p,prevSelectedNode) )
      {
        // An arrow counts only where it is visible, so the hidden end arrows of an open curve fall
        // through to node selection.
        leftarrow = isLeftArrowVisible(prevSelectedNode);
        if (leftarrow) return true;
      }
      if (isRightArrow(p,prevSelectedNode) )
      {
        rightarrow = isRightArrowVisible(prevSelectedNode);
        if (rightarrow) return true;
      }
      if (isColor1Arrow(p))
      {
        // A double click on a gradient arrow is claimed without starting a drag.
        if (e.getClickCount() <= 1) color1arrow = true;
        return true;
      }
      if (isColor2Arrow(p))
      {
        if (e.getClickCount() <= 1) color2arrow = true;
        return true;
      }
      selectedNode = -1;
      // Each larger radius also matches every node found at smaller radii, and later indices
      // overwrite earlier ones, so the result is the highest-index node within the full tolerance.
      for (int radius=2; radius<=getTolerance(); radius++)
        for (int i=0; i< curve.npoints; i++)
          if (nearNode(p,i,radius) >= 0)
            selectedNode = i;
      if (selectedNode != -1 && e.getClickCount() > 1)
      {
        // Double-clicking a node cycles 0, 1, 2; mode 0 clears both tangents to make a corner.
        nodeMode = (nodeMode + 1) % 3;
        if (nodeMode == 0)
        {
          curve.joint[selectedNode].dx1 = 0;
          curve.joint[selectedNode].dx2 = 0;
          curve.joint[selectedNode].dy1 = 0;
          curve.joint[selectedNode].dy2 = 0;
        }
        if (nodeMode == 1)
        {
          // Mode 1 sets both tangents to the vector from the previous to the next node, with
          // wrap-around. Example: previous (0,0) and next (40,10) give (40,10) for both tangents.
          int prev = (selectedNode -1 + curve.npoints)%curve.npoints;
          int next = (selectedNode +1)%curve.npoints;
          curve.setJoint(selectedNode, curve.xpoints[next] - curve.xpoints[prev], curve.ypoints[next] - curve.ypoints[prev],
                                       curve.xpoints[next] - curve.xpoints[prev], curve.ypoints[next] - curve.ypoints[prev]);
        }
        curve.recalculate();
      } else if (prevSelectedNode != selectedNode)
      {
        // Selecting a different node reads its mode back from its joint values.
        if (selectedNode == -1)
          nodeMode = 0;
        else if (curve.joint[selectedNode].dx1 == 0 && curve.joint[selectedNode].dx2 == 0 && curve.joint[selectedNode].dy1 == 0 && curve.joint[selectedNode].dy2 == 0)
          nodeMode = 0;
        else if (curve.joint[selectedNode].dx1 == curve.joint[selectedNode].dx2 && curve.joint[selectedNode].dy1 == curve.joint[selectedNode].dy2)
          nodeMode = 1;
        else
          nodeMode = 2;
      }
    } else
    {
      // First press on a shape being placed ends placement and creates its transform handles.
      cartoonEditor.transformers = cartoonEditor.createTransformers(curve, false, false);
      draggingNewShape = false;
    }
    prevSelectedNode = selectedNode;
    if (selectedNode != -1)
      cartoonEditor.informerString+=informerNodeText(selectedNode,false);
    return true;
  }

  /**
   * Arrow keys nudge the last chosen node by one unit in curve coordinates; other keys go to the
   * superclass.
   */
  public boolean keyPressed(KeyEvent e)
  {
    if (getObject().isLocked()) return false;
    if (prevSelectedNode != -1)
    {
      boolean hit = false;
      if (e.getKeyCode() == KeyEvent.VK_KP_UP || e.getKeyCode() == KeyEvent.VK_UP)
      {
        curve.ypoints[prevSelectedNode]--;
        hit = true;
      } else if (e.getKeyCode() == KeyEvent.VK_KP_LEFT || e.getKeyCode() == KeyEvent.VK_LEFT)
      {
        curve.xpoints[prevSelectedNode]--;
        hit = true;
      } else if (e.getKeyCode() == KeyEvent.VK_KP_RIGHT || e.getKeyCode() == KeyEvent.VK_RIGHT)
      {
        curve.xpoints[prevSelectedNode]++;
        hit = true;
      } else if (e.getKeyCode() == KeyEvent.VK_KP_DOWN || e.getKeyCode() == KeyEvent.VK_DOWN)
      {
        curve.ypoints[prevSelectedNode]++;
        hit = true;
      }
      if (hit)
      {
        // The point arrays were written directly, so the curve must be recalculated.
        curve.recalculate();
        cartoonEditor.informerString = "Node " + (prevSelectedNode+1) + " at: (" + curve.xpoints[prevSelectedNode] + "," + curve.ypoints[prevSelectedNode] + ")";
        return true;
      }
    }
    return super.keyPressed(e);
  }

  /**
   * Returns the distance from p to the node when both axis differences are below tolerance, else
   * -1; a negative node index also gives -1. Example: node (10,10), p (13,14), tolerance 6 gives
   * 5.
   */
  protected float nearNode(Point p, int node, int tolerance)
  {
    if (node < 0) return -1;
    if ( (Math.abs(curve.xpoints[node]-p.x) < tolerance) && (Math.abs(curve.ypoints[node]-p.y) < tolerance) )
      return (float) Math.sqrt( (curve.xpoints[node] - p.x) * (curve.xpoints[node] - p.x) + (curve.ypoints[node] - p.y) * (curve.ypoints[node]-p.y) );
    return -1;
  }

  /**
   * Returns false while this editor holds a node, a handle or a shape being placed, and true
   * otherwise, including whenever the curve is locked.
   */
  public boolean shareEvent(InputEvent e)
  {
    if (getObject().isLocked()) return true;
    boolean b = true;
    if (selectedNode != -1) b = false;
    if (leftarrow || rightarrow || color1arrow || color2arrow) b = false;
    if (draggingNewShape) b = false;
    return b;
  }

  /**
   * The hit tolerance is smaller when the cartoon's x scale is above 1.
   */
  public int getTolerance()
  {
    if (cartoonEditor.cartoon.transform.getScaleX() > 1)
      return 4;
    return 6;
  }

  /**
   * Claims a double click only when selected and the point is on a node or a gradient arrow.
   */
  public boolean handleDoubleClick(MouseEvent e)
  {
    if (getObject().isLocked()) return false;
    if (selected)
    {
      Point p = Cartoon.getInverseTransformedPoint(e.getPoint(),curve);
      for (int i=0; i < curve.npoints; i++)
        if (nearNode(p,i,getTolerance()) >= 0) return true;
      if (isColor1Arrow(p) || isColor2Arrow(p)) return true;
    }
    return false;
  }

  public boolean contains(Point screenPoint)
  {
    // While drawing, every point counts as inside, so all clicks reach this editor.
    if (addingPoints) return true;
    Point p = Cartoon.getInverseTransformedPoint(screenPoint,curve);
    if (selected && ( isLeftArrow(p,prevSelectedNode) || isRightArrow(p,prevSelectedNode)))
        return true;
    if (selected && (isColor1Arrow(p) || isColor2Arrow(p)))
      return true;
    // During an arrow drag the editor keeps the pointer even if it leaves the arrow.
    if (selected && (color1arrow || color2arrow || rightarrow || leftarrow))
      return true;
    return super.contains(screenPoint);
  }

  /**
   * Gives the distance to the first node within tolerance, or positive infinity if none is near.
   */
  public float getProximity(Point screenPoint)
  {
    Point p = Cartoon.getInverseTransformedPoint(screenPoint,curve);
    for (int i=0; i<curve.npoints; i++)
    {
      float f = nearNode(p,i,getTolerance());
      if (f > 0) return f;
    }
    return Float.POSITIVE_INFINITY;
  }

  public Rectangle getBounds()
  {
    return curve.getBounds();
  }

  public void setBounds(Rectangle r)
  {
    if (getObject().isLocked()) return;
    curve.setBounds(r);
  }

  public void setIndicated(boolean indicate)
  {
    // When the curve is neither selected, indicated nor the most important object, its node choice
    // and mouse location are forgotten.
    if (!isSelected() && !indicate && !equals(cartoonEditor.getMostImportantObject()) )
    {
      mouseLoc = null;
      selectedNode = -1;
      prevSelectedNode = -1;
    }
    super.setIndicated(indicate);
  }

  public void paintTraditional(Graphics g)
  {
    super.paint(g);
    if (selected) drawGradientArrows(g);
  }

  /**
   * Nodes are drawn in screen coordinates; gradient and tangent arrows use curve coordinates, so
   * the curve's cartoon transform is applied for them and restored afterwards.
   */
  public void paint(Graphics g)
  {
    Graphics2D g2 = (Graphics2D) g;

    if (curve.npoints == 0)
      paintTraditional(g);
    else
    {
      curve.paint(g);
      if (selected)
      {
        drawNodes(g,Color.white,Color.black,false);
        // A second pass over the nodes highlights the node under the mouse.
        if (!addingPoints) drawNodes(g,transparent,tBlack,true);
      } else if (indicated)
        drawNodes(g,tWhite,tBlack,true);

      AffineTransform oldT = g2.getTransform();
      AffineTransform newT = new AffineTransform(oldT);
      newT.concatenate(getObject().getCartoonTransform().get());
      g2.setTransform(newT);

      if (selected) drawGradientArrows(g);
      if (selected && prevSelectedNode != -1)
      {
        if (addingPoints)
        {
          // While drawing, the arrows of the node just placed show only during a press.
          if (selectedNode != -1)
            drawArrows(g, curve.npoints - 2);
        } else
          drawArrows(g, prevSelectedNode);
      }
      g2.setTransform(oldT);
    }

    if (getObject().isLocked()) paintLock(g);
  }

  /**
   * Each gradient end shows an arrow pointing away from the other end, filled with that end's
   * colour.
   */
  public void drawGradientArrows(Graphics g)
  {
    if (!(curve.fill instanceof GradientPaint)) return;
    GradientPaint f = (GradientPaint) curve.fill;
    Point p1 = new Point((int) Math.round(f.getPoint1().getX()),(int) Math.round(f.getPoint1().getY()));
    Point p2 = new Point((int) Math.round(f.getPoint2().getX()),(int) Math.round(f.getPoint2().getY()));
    drawArrow(g,f.getColor2(),p1.x,p1.y,p2.x,p2.y,false);
    drawArrow(g,f.getColor1(),p2.x,p2.y,p1.x,p1.y,false);
  }

  /**
   * Hit test using the same arrow geometry without drawing.
   */
  protected boolean isColor1Arrow(Point p)
  {
    if (!(curve.fill instanceof GradientPaint)) return false;
    GradientPaint f = (GradientPaint) curve.fill;
    return drawArrow(null,f.getColor1(),(int) f.getPoint2().getX(),(int) f.getPoint2().getY(),(int) f.getPoint1().getX(),(int) f.getPoint1().getY(),false).contains(p);
  }

  protected boolean isColor2Arrow(Point p)
  {
    if (!(curve.fill instanceof GradientPaint)) return false;
    GradientPaint f = (GradientPaint) curve.fill;
    return drawArrow(null,f.getColor2(),(int) f.getPoint1().getX(),(int) f.getPoint1().getY(),(int) f.getPoint2().getX(),(int) f.getPoint2().getY(),false).contains(p);
  }

  protected boolean isLeftArrowVisible(int node)
  {
    // The left arrow is hidden only on the first node of an open curve; the right arrow only on
    // the last.
    if (node != 0 || curve.isClosed())
      return true;
    return false;
  }

  protected boolean isRightArrowVisible(int node)
  {
    if (node != (curve.npoints - 1) || curve.isClosed())
      return true;
    return false;
  }

  /**
   * Mode 1 draws both arrows from the incoming tangent in opposite directions; mode 2 draws the
   * incoming one reversed and the outgoing one as it stands.
   */
  protected void drawArrows(Graphics g, int which)
  {
    if (nodeMode == 0) return;
    if (nodeMode == 1)
    {
      if (isRightArrowVisible(which))
        drawArrow(g,uniform,curve.xpoints[which],curve.ypoints[which],
          curve.xpoints[which] + gradToScreen(curve.joint[which].dx1),
          curve.ypoints[which] + gradToScreen(curve.joint[which].dy1),true);
      if (isLeftArrowVisible(which))
        drawArrow(g,uniform,curve.xpoints[which],curve.ypoints[which],
          curve.xpoints[which] - gradToScreen(curve.joint[which].dx1),
          curve.ypoints[which] - gradToScreen(curve.joint[which].dy1),true);
    } else
    {
      if (isLeftArrowVisible(which))
        drawArrow(g,separate,curve.xpoints[which],curve.ypoints[which],
        curve.xpoints[which] - gradToScreen(curve.joint[which].dx1),
        curve.ypoints[which] - gradToScreen(curve.joint[which].dy1),true);
      if (isRightArrowVisible(which))
        drawArrow(g,separate,curve.xpoints[which],curve.ypoints[which],
        curve.xpoints[which] + gradToScreen(curve.joint[which].dx2),
        curve.ypoints[which] + gradToScreen(curve.joint[which].dy2),true);
    }
  }

  /**
   * The node must be a valid index when nodeMode is nonzero and a node is chosen.
   */
  protected boolean isLeftArrow(Point p, int node)
  {
    if (nodeMode != 0 && prevSelectedNode != -1)
    {
      Polygon arrow = drawArrow(null,null,curve.xpoints[node],curve.ypoints[node],
        curve.xpoints[node] - gradToScreen(curve.joint[node].dx1),
        curve.ypoints[node] - gradToScreen(curve.joint[node].dy1),true);
      return arrow.contains(p);
    }
    return false;
  }

  protected boolean isRightArrow(Point p, int node)
  {
    if (nodeMode != 0 && node != -1)
    {
      Polygon arrow = drawArrow(null,null,curve.xpoints[node],curve.ypoints[node],
        curve.xpoints[node] + gradToScreen(curve.joint[node].dx2),
        curve.ypoints[node] + gradToScreen(curve.joint[node].dy2),true);
      return arrow.contains(p);
    }
    return false;
  }

  // Shortens a joint gradient to an on-screen arrow length, keeping its sign
  protected int gradToScreen(double d)
  {
    // Example: 100 becomes 100^0.65, about 20, and -100 becomes -20.
    int sign = 1;
    if (d < 0) sign = -1;
    return sign*(int) Math.round(Math.pow(Math.abs(d),0.65));
  }

  /**
   * Inverse of gradToScreen: the exponent 1.5384615 is 1/0.65, so a 20-unit arrow gives back a
   * tangent of about 100.
   */
  protected int gradFromScreen(double d)
  {
    int sign = 1;
    if (d < 0) sign = -1;
    return sign*(int) Math.round(Math.pow(Math.abs(d),1.5384615));
  }

  /**
   * Builds a triangle whose 12-unit base is centred on (x2,y2) across the line, with its tip 12
   * units further along. Example: (0,0) to (10,0) gives (10,6), (10,-6) and (22,0). With null
   * graphics only the polygon is returned, for hit testing.
   */
  protected Polygon drawArrow(Graphics graphics, Color arrowColor, int x1, int y1, int x2,int y2, boolean showLine)
  {
    Polygon arrow = new Polygon();
    double theta = Math.atan2(y2 - y1, x2 - x1);
    arrow.addPoint( (int) (x2 + 6*Math.cos(theta + (Math.PI/2))),(int) (y2 + 6*Math.sin(theta + (Math.PI/2))));
    arrow.addPoint( (int) (x2 + 6*Math.cos(theta - (Math.PI/2))),(int) (y2 + 6*Math.sin(theta - (Math.PI/2))));
    arrow.addPoint( (int) (x2 + 12*Math.cos(theta)),(int) (y2 + 12*Math.sin(theta)));
    if (graphics != null)
    {
      Graphics2D g = (Graphics2D) graphics;
      g.setColor(arrowColor);
      g.fill(arrow);
      g.setColor(Color.black);
      g.draw(arrow);
      if (showLine)
        g.drawLine(x1,y1,x2,y2);
    }
    return arrow;
  }

  public void setSelected(boolean select, boolean fromInspector)
  {
    initialize();
    // When selected from the inspector, reopens whichever shared inspector is showing, provided
    // the fill is of that type, so it edits this curve; the stroke inspector is skipped for
    // CanvasEditor.
    if (fromInspector && select)
    {
      if (editor.inspector.getAccess() != null && editor.inspector.getAccess().getMainPanel() != null)
      {
      String typeName = editor.inspector.getAccess().getMainPanel().getAccessor().getType().getName();
      if (typeName.equals("java.awt.Color") && curve.fill instanceof Color)
      {
        color = (Color) curve.fill;
        colorEditor.editNewObject(this,"color");
        editor.inspector.setInspectorPanel(colorEditor,true);
      } else if (typeName.equals("java.awt.GradientPaint") && curve.fill instanceof GradientPaint)
      {
        gradient = (GradientPaint) curve.fill;
        gradientEditor.editNewObject(this,"gradient");
        editor.inspector.setInspectorPanel(gradientEditor,true);
      } else if (typeName.equals("java.awt.TexturePaint") && curve.fill instanceof TexturePaint)
      {
        pattern = (TexturePaint) curve.fill;
        patternEditor.editNewObject(this,"pattern");
        editor.inspector.setInspectorPanel(patternEditor,true);
      } else if (typeName.equals("Curve") && !(this instanceof CanvasEditor))
      {
        fakeLead.setStrokeWidth(curve.getStrokeWidth().get());
        fakeLead.frame = curve.frame;
        fakeLead.setClosed(curve.isClosed());
        editor.inspector.setInspectorPanel(strokeInfo,true);
        strokeInfo.update();
      }
      }
    }
    // A change of selection forgets the chosen node; deselecting also ends placing and drawing.
    if (select!=selected)
    {
      selectedNode = -1;
      prevSelectedNode = -1;
    }
    if (!select) draggingNewShape = false;
    if (!select) addingPoints = false;
    super.setSelected(select, fromInspector);
  }

  /**
   * Keeps the text up to its first ')' and adds a hint; text without ')' is reduced to just the
   * hint. If both flags are set, the second hint replaces the first.
   */
  public String adjustInformer(String text)
  {
    if (addingPoints)
    {
      text = text.substring(0,text.indexOf(')') + 1);
      text += "  Click the first or last node to finish creating.";
    }
    if (draggingNewShape)
    {
      text = text.substring(0,text.indexOf(')') + 1);
      text += "  Drag to the desired location.";
    }
    return text;
  }

  /**
   * Each node is a 5-by-5 square at its transformed position; the chosen node, and in indication
   * mode the node under mouseLoc, swap inner and outer colours.
   */
  protected void drawNodes(Graphics g, Color inner, Color outer, boolean indication)
  {
    for (int i=0; i<curve.npoints; i++)
    {
      if (i != prevSelectedNode && (!indication || mouseLoc == null || !(nearNode(mouseLoc,i,getTolerance()) >= 0)) )
        g.setColor(inner);
      else
        g.setColor(outer);
      p.x = curve.xpoints[i];
      p.y = curve.ypoints[i];
      p = Cartoon.getTransformedPoint(p,curve);
      g.fillRect(p.x-3,p.y-3,5,5);
      if (i != prevSelectedNode && (!indication || mouseLoc == null || !(nearNode(mouseLoc,i,getTolerance()) >= 0)) )
        g.setColor(outer);
      else
        g.setColor(inner);
      g.drawRect(p.x-3,p.y-3,5,5);
    }
  }

}
