/*
 * Offers clones of editor objects to the clipboard in three flavors: the object array itself, a
 * picture of them painted together, and a fixed text message. The flavor set is static and is
 * built by init on first construction. When serialized-only is set, the advertised list keeps just
 * the flavors whose representation class directly implements Serializable, and
 * isDataFlavorSupported checks requests against that list.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.Serializable;

public class TransferEditorObject implements Transferable, ClipboardOwner {
  public static DataFlavor cartoonObjData,imageData,stringData,dummyData;

  static DataFlavor[] array=null;
  static Class serializedClass;

  public static void init() {  
    imageData=new DataFlavor(Image.class,"Picture");
    cartoonObjData=new DataFlavor(CartoonObject[].class,"Editor Objects");
    stringData=new DataFlavor(String.class,"Text");

    serializedClass=Serializable.class;
    array=new DataFlavor[3];
    array[0]=cartoonObjData;
    array[1]=imageData;
    array[2]=stringData;
  }


  CartoonObject[] objs;

  boolean serialized=false;
  /**
   * Replaces each element of the given array with its clone and keeps that array, so later edits
   * to the originals do not change what is on the clipboard.
   */
  public TransferEditorObject(CartoonObject[] objs,boolean serializedOnly) {
    if (imageData==null)
      init();
    this.objs=objs;
    this.serialized=serializedOnly;
    for (int i=0;i<objs.length;i++)
      objs[i]=(CartoonObject)objs[i].clone();
  }    

  public Object getTransferData(DataFlavor df) {
    if (df==cartoonObjData)
      return objs;
    else if (df==imageData) {
      Rectangle r=null;
      for (int i=0;i<objs.length;i++) {
        if (r==null)
          r=objs[i].getBounds();
        else
          r=r.union(objs[i].getBounds());
      }
      // Needs at least one object, because r stays null for an empty array. The image is the size
      // of the union of all bounds, and its corner is the union's.
      Image img=new BufferedImage(r.width,r.height,BufferedImage.TYPE_INT_ARGB);
      Graphics g=img.getGraphics();
      // Shifts drawing so the union's corner lands at the image origin; with a union at (40,30)
      // sized 100x50, an object at (40,30) paints at (0,0).
      g.translate(-r.x,-r.y);
      for (int i=0;i<objs.length;i++)
        objs[i].paint(g);
      return img;
    }
    else if (df==stringData)
      return "Copying/Pasting is not currently supported outside the editor.  Sorry for the inconvenience.";
    else
      return null;
  }
        
  public DataFlavor[] getTransferDataFlavors() {

    if (serialized) {
      int count=0;
      Class[] interfaces;
      for (int i=0;i<array.length;i++) {
        // Only direct interfaces count: the array class and String pass but Image does not, so
        // serialized mode offers two flavors.
        interfaces=array[i].getRepresentationClass().getInterfaces();  //may need to do subsets as well....
        for (int j=0;j<interfaces.length;j++)
          if (interfaces[j].equals(serializedClass))
            count++;
      }
      DataFlavor[] newArray=new DataFlavor[count];
      // Reset so the second pass fills the array that the first pass's count sized.
      count=0;
      for (int i=0;i<array.length;i++) {
        interfaces=array[i].getRepresentationClass().getInterfaces();  //may need to do subsets as well....
        for (int j=0;j<interfaces.length;j++)
          if (interfaces[j].equals(serializedClass)) {
            newArray[count]=array[i];
            count++;
          }
      }
      return newArray;
    }
    else
      return array;
  }

  public boolean isDataFlavorSupported(DataFlavor df) {
    DataFlavor[] f=getTransferDataFlavors();
    for (int i=0;i<f.length;i++) {
      if (df.equals(f[i]))
        return true;
    }
    return false;
  }
        
  public void lostOwnership(Clipboard c,Transferable t) {
    // After this, a request for the object-array flavor returns null.
    objs=null;
  }
}
