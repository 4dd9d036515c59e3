/*
 * A version handler that ignores the request and reports version 1 for every owner type and id.
 */
package jwm.servletdb;

import javax.servlet.http.HttpServletRequest;

import jwm.db.DataVersionHandler;

public class DefaultDataVersionHandler extends DataVersionHandler {
  public DefaultDataVersionHandler() {}
  public DefaultDataVersionHandler(HttpServletRequest request) {}
  public int getVersion(int ownerType, int ownerId) { return 1; }
}
