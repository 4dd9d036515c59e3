/*
 * Prints each transformer warning, error and fatal error, with its location, to standard output,
 * and rethrows none of them.
 */
package jwm.db;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

public class XMLErrorListener  implements ErrorListener
{

   public void error(TransformerException te)
   {
      System.out.println(te.getMessageAndLocation());
   }

   public void fatalError(TransformerException te)
   {
      System.out.println(te.getMessageAndLocation());
   }

   public void warning(TransformerException te)
   {
      System.out.println(te.getMessageAndLocation());
   }

}
