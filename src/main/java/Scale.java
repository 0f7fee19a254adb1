/** 
 * Encapsulates a scale to be used for a particular transformation.
 * The variable scale.xScale represents the scale along the x axis, whereas
 * scale.yScale represents the scale along the y axis.  A value of 1.0 leaves
 * the image unchanged along that axis.
 */
class Scale {
   /**
    * Both factors start at 1.0, so a new Scale leaves the image unchanged.
    */
   public float xScale = 1.0f;
   public float yScale = 1.0f;
}
