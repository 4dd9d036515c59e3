package jwm.idmanager;

import javax.servlet.http.HttpServletRequest;

import jwm.db.DBData;

/**
 * The user of a request: the principal's name, or "Guest" when nobody is signed in.
 */
public class Users
{
  protected String userName = "Guest";

  /**
   * @param setCurrUser When true, the name becomes dbData's current user name, which the audit
   *                    rows carry.
   */
  public Users(DBData aDBData, HttpServletRequest request, boolean setCurrUser)
  {
    if (request.getUserPrincipal() != null)
      userName = request.getUserPrincipal().getName();
    if (setCurrUser)
      aDBData.setCurrUserName(userName);
  }
} //Users
