package jwm.servletdb;

import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * <b>ServletColumn</b> is an interface that is used by servlets and
 * associated DB and HTML classes to standardize database column methods
 * that need to be implemented in the different column classes for use
 * in web servlet environments
 *
 * <br><br>
 *
 */
public interface ServletColumn 
{
  /**
   * Implementations build the parameter name from getReqParm() and label, and return whether the
   * input was accepted.
   */
  public boolean populateFromRequestParms(HttpServletRequest request,String label);
  public boolean populateFromHashTable(Hashtable hashTable, String label);
  public boolean populateFromMultiPartForm(String newValue,List items);
  public String  getReqParm();
}
