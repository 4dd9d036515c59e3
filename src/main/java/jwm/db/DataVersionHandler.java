/*
 * Holds a version-test id and type through plain setters and getters, and leaves the choice of
 * version to subclasses.
 */
package jwm.db;

/**
 * Abstract base for determining which version of a table's data
 * applies.
 *
 */
abstract public class DataVersionHandler
{
   private int versionTestId;
   private int versionTestType;
   /**
    * Takes its id and type as arguments and does not read the two fields above.
    */
   public abstract int getVersion(int testId, int testType);

   public void setVersionTestId(int aVersionTestId)
   {
      this.versionTestId = aVersionTestId;
   }

   public int getVersionTestId()
   {
      return versionTestId;
   }

   public void setVersionTestType(int aVersionTestType)
   {
      this.versionTestType = aVersionTestType;
   }

   public int getVersionTestType()
   {
      return versionTestType;
   }

}
