import java.util.Vector;

/** This class manages an undo-mechanism.
    It is general enough that it could be used for other matrices.
    Essentially, it creates a vector of EditorObject[][], which is all of the states
    of the matrix.
*/
public class UndoManager {
  /** Maximum number of items that will be taken care of.
      The rest will be discarded.  The default is 10.
  */
  int maximum=10;

  /**
   * Holds EditorObject[][] snapshots, with the newest at the end.
   */
  Vector eventStack=new Vector();

  /**
   * Sizes are compared through row 0, so a non-null matrix needs at least one row. Elements of
   * mat1 must be non-null for equals.
   */
  private boolean equalMatrices(EditorObject[][] mat1,EditorObject[][] mat2) {
    if ((mat1==null)&&(mat2==null))
      return true;
    else if ((mat1==null)||(mat2==null))
      return false;
    else if ((mat1.length!=mat2.length)||(mat1[0].length!=mat2[0].length))
      return false;
    else {
      for (int x=0;x<mat1.length;x++)
        for (int y=0;y<mat1[0].length;y++)
          if (!mat1[x][y].equals(mat2[x][y]))
            return false;
      return true;
    }
  }


  /** This removes the last entry on the stack.
      It does not perform the same work as undo,
      which is mainly to just return the last
      matrix.
      That is, it pops up the last element.
  */
  public void popStack() {
    // An empty stack throws ArrayIndexOutOfBoundsException.
    eventStack.removeElementAt(eventStack.size()-1);
 }


  /** "obj" is the input matrix.
      The returned EditorObject[][] is a copy of the last differing saved matrix,
      with the "unselected" flag of every element set to false.
      An IndexOutOfBoundsException will be thrown if there is nothing to undo.
  */
  public EditorObject[][] undo(EditorObject[][] obj) throws IndexOutOfBoundsException {
    EditorObject[][] t=null;

    // t starts null to force at least one pop. Snapshots equal to obj are dropped: with stack
    // [A,B,B] and obj equal to B, this pops both Bs and returns a copy of A, leaving the stack
    // empty.
    while ((equalMatrices(obj,t))||(t==null)) {      //if it is absolutely equal, then it is not desired
     if (eventStack.size()==0)
       throw new IndexOutOfBoundsException("There is nothing to undo.");
     else
       t=(EditorObject[][])(eventStack.remove(eventStack.size()-1));
    }

    // The caller gets fresh clones with unselected cleared; the popped snapshot itself is not
    // kept.
    EditorObject[][] hold=new EditorObject[t.length][t[0].length];
    for (int i=0;i<hold.length;i++)
      for (int j=0;j<hold[0].length;j++) {
        hold[i][j]=(EditorObject)(t[i][j].clone());
        hold[i][j].unselected=false;
      }

    return hold;
  }




  /** Saves the state within the matrix.
  */
  public boolean saveState(EditorObject[][] matrix) {
    // This only excludes other code that also synchronizes on this matrix.
    synchronized (matrix) {
      if (eventStack.size()==0) {
        EditorObject[][] obj=new EditorObject[matrix.length][matrix[0].length];
        for (int i=0;i<matrix.length;i++)
          for (int j=0;j<matrix[0].length;j++)
            obj[i][j]=(EditorObject)(matrix[i][j].clone());
        eventStack.addElement(obj);
        return true;
      }
      else {
        EditorObject[][] old=(EditorObject[][])(eventStack.elementAt(eventStack.size()-1));
        // A state equal to the newest snapshot is not pushed, and false is returned.
        if (!equalMatrices(old,matrix)) {
          EditorObject[][] obj=new EditorObject[matrix.length][matrix[0].length];
          EditorObject temp=null;
          for (int i=0;i<obj.length;i++)
            for (int j=0;j<obj[0].length;j++) {
              temp=retrieveElement(old,matrix[i][j]);      //could improve this by only checking the row required...
              temp=(EditorObject)(matrix[i][j].clone());    //makes it a clone
              obj[i][j]=temp;
            }
          eventStack.addElement(obj);
          // Keeps at most maximum snapshots; pushing an eleventh drops index 0.
          while (eventStack.size()>maximum)
            eventStack.remove(0);        //throws the oldest item away...
          return true;
        }
        else
          return false;
      }
    }
  }

  /**
   * Returns a clone of one element of the newest snapshot; an empty stack throws.
   */
  public EditorObject getRecentObject(int phase,int which) throws IndexOutOfBoundsException {
    EditorObject[][] t=(EditorObject[][])(eventStack.elementAt(eventStack.size()-1));
    return (EditorObject)(t[phase][which].clone());
  }

  /**
   * Returns the first element equal to what, or null if there is none or what is null.
   */
  private EditorObject retrieveElement(EditorObject[][] from,EditorObject what) {
    if (what==null)
      return null;
    else {
      for (int i=0;i<from.length;i++)
        for (int j=0;j<from[0].length;j++)
          if (what.equals(from[i][j]))
            return from[i][j];
      return null;
    }      
  }

}
