/**
 * A doubly-linked list of steps, each covering a range of frames and lasting
 * a given number of milliseconds.
 */

public class Sequence {
   
   /** 
    * The first and last frame index of this step, and how long it lasts.
    */
   
   int begin = 0;
   int end = 0;
   /**
    * A new step lasts one second by default.
    */
   long forMillis = 1000;
   
   //This is a doubly-linked list; by default when a new Sequence element is added,
   //it assumes no previous element.
   
   Sequence nextSeq = null;
   Sequence prevSeq = null;

   /** 
    * Steps where this is false are the ones adjusted by <code>ripple</code>.
    */
   
   boolean sayFor = true;
   
   public Sequence() {}
   
   /**
    * Copies begin, end and duration of s and every step after it. A null s gives one default step.
    * The copy's prevSeq links and sayFor flags keep their defaults.
    */
   public Sequence(Sequence s) 
   {
      //Copy the root, then run through all of the following elements.
      if (s == null)
         return;
   
      begin = s.begin;
      end = s.end;
      forMillis = s.forMillis;
      
      Sequence nextChain = this;
      Sequence t = s.nextSeq;
      
      while (t != null) {
         nextChain.nextSeq = new Sequence();
         nextChain = nextChain.nextSeq;
         nextChain.begin = t.begin;
         nextChain.end = t.end;
         nextChain.forMillis = t.forMillis;
         t = t.nextSeq;
      }
   }
   
   /** 
    * Parses a string representation like "[0,0,1000,true]", as written by
    * <code>toString</code>.
    */

   public Sequence(String s) throws Exception {
      //Slice it up based on the comma characters, then parse it.
      //Skip a leading bracket if there is one.
      if (s.indexOf("[") == 0)
         begin = Integer.parseInt(s.substring(1, s.indexOf(',')));
      else
         begin = Integer.parseInt(s.substring(0, s.indexOf(',')));
      // For example, "[0,4,1000,false]" gives begin 0, end 4, 1000 ms and sayFor false. Any text
      // after the third comma containing "false" clears sayFor.
      s = s.substring(s.indexOf(',') + 1);
      
      end = Integer.parseInt(s.substring(0, s.indexOf(',')));
      s = s.substring(s.indexOf(',') + 1);
      
      forMillis = Long.parseLong(s.substring(0, s.indexOf(',')));
      s = s.substring(s.indexOf(',') + 1);
      
      if (s.indexOf("false") != -1)
         sayFor = false;
   }
   
   
   public String toString() {
      return "[" + begin + "," + end + "," + forMillis + "," + sayFor + "]";
   }
   
   /** 
    * Go through each element in the sequence, and keep an accumulator.
    * Use that to figure out the total computed time.
    */
   
   public long getTotalTime() {
      long sum = 0;
      Sequence s = this;
      while (s != null) {
         sum += s.forMillis;
         s = s.nextSeq;
      }
      return sum;
   }

   /** 
    * Go through each element in the sequence.  If a value is greater
    * than or equal to the time, then return the Sequence.  Otherwise, subtract the
    * time, and keep going.
    */
   
   public Sequence getSequenceAtTime(long t) {
      // With steps of 1000 and 500 ms, t=1000 gives the first step (a boundary belongs to the
      // earlier step), t=1200 the second, and t=2000 the last.
      Sequence s = this;
      
      while (s != null) {
         if (s.forMillis >= t)
            return s;
         t -= s.forMillis;
         s = s.nextSeq;
      }
      
      //If somehow you go past the end, then instead return the very end.
      
      s = this;
      while (s.nextSeq != null)
         s = s.nextSeq;
      return s;
   }

   public int prevCount() {
      int count = 0;
      Sequence t = prevSeq;
      while (t != null) {
         t = t.prevSeq;
         count++;
      }
      return count;
   }
   
   public int nextCount() {
      int count = 0;
      Sequence t = nextSeq;
      while (t != null) {
         t = t.nextSeq;
         count++;
      }
      return count;
   }
   
   /**
    * other may be any element of its list; that list's root is linked after this list's tail.
    */
   public void add(Sequence other) {
      //Find the end of this list and the start of the other one, then link them.
      
      Sequence addTo = this;
      while (addTo.nextSeq != null) addTo = addTo.nextSeq;
      
      Sequence root = other;
      while (root.prevSeq != null) root = root.prevSeq;
      
      addTo.nextSeq = root;
      root.prevSeq = addTo;
   }

   /** 
    * Adjusts the duration of the first step whose <code>sayFor</code> is false.
    * If that step would become negative, nothing is changed and false is returned;
    * otherwise the adjustment is made and true is returned.
    */

   public boolean ripple(long delta) {
      // The first pass only checks, so a refused delta leaves every step untouched. Only the first
      // step with sayFor false changes; with none, true is returned and nothing changes.
      Sequence t = this;
      while (t != null) {
         if (!t.sayFor) {
            if (t.forMillis + delta < 0)
               return false;
            t = null;
         }
         else
            t = t.nextSeq;
      }
      
      //It made it this far, so adjust that step.
      
      t = this;
      while (t != null) {
         if (!t.sayFor) {
            t.forMillis += delta;
            t = null;
         }
         else
            t = t.nextSeq;
      }
      return true;
   }

   /**
    * @return The total duration of all steps before this one.
    */

   public long getPrevTime() 
   {
      Sequence s = this;
      long sum = 0;
      
      // With steps of 1000, 500 and 250 ms, the third step returns 1500.
      while (s.prevSeq != null) {
         s = s.prevSeq;
         sum += s.forMillis;
      }
      
      return sum;
   }

   public Sequence getRoot() {
      Sequence s = this;
      while (s.prevSeq != null) s = s.prevSeq;
      return s;
   }
}
