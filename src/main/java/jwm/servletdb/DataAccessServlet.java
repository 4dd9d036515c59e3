/*
 * Runs each GET or POST through one request cycle. It gets a ServletDBData from the container
 * DataSource named by getJNDIContext(), attaches the subclass's version handler and stores the
 * request's Users in a per-thread slot. It then writes the text from getResponseData() using the
 * subclass's content type and getCharacterEncoding() (UTF-8 unless overridden). Finally it closes
 * the connection and clears the user slot. Subclasses supply the four abstract hooks, and doPost
 * hands its work to doGet.
 */
package jwm.servletdb;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jwm.db.DBData;
import jwm.db.DataVersionHandler;
import jwm.idmanager.Users;

/**
 * Base servlet that opens a ServletDBData for each request, lets the subclass
 * produce the response text and releases the connection afterwards.
 */
public abstract class DataAccessServlet extends HttpServlet {
  protected ServletContext context;
  /**
   * The user of the request that this thread serves, since one servlet instance serves concurrent
   * requests.
   */
  protected ThreadLocal<Users> currUser = new ThreadLocal<Users>();
  

  public void init(ServletConfig config)
      throws ServletException {
    super.init(config);
    // context must be set before any request arrives, because doGet passes it to
    // ServletDBData.getInstance to find the DataSource and the context root.
    context = config.getServletContext();
  }

  public void doPost(
      HttpServletRequest request,
      HttpServletResponse response) throws IOException, ServletException
  {
    doGet(request,response);
  }

  public void doGet(
      HttpServletRequest request,
      HttpServletResponse response) throws IOException, ServletException
  {
    // Each request gets its own connection from the DataSource, which dbData.close() gives back at
    // the end of this method.
    ServletDBData dbData = ServletDBData.getInstance(context, getJNDIContext());
    System.out.println("DBData: " + dbData);
    dbData.setVersionHandler(getVersionHandler(request));
    dbData.getLog().setLogLevel(500);
    currUser.set(new Users(dbData,request,true));

    // An Exception thrown by the hooks is printed to standard output and not rethrown, so the
    // close and remove below still run.
    try {
      response.setContentType(getContentType());
      response.setCharacterEncoding(getCharacterEncoding());
      PrintWriter out = response.getWriter();
      out.print(getResponseData(dbData, request,response));
    }
    catch (Exception e) {
      System.out.println("DataAccessServlet: " + e);
      e.printStackTrace(System.out);
    }
    // Release any data resources
    dbData.close();
    // Container threads are reused across requests, so the Users set for this request must be
    // removed or a later request on the same thread would see it.
    currUser.remove();
  }

  public String getCharacterEncoding()
  {
    return "UTF-8";
  }

  public abstract String getContentType();
  /**
   * The dbData passed in is closed as soon as this returns, so nothing should keep it beyond the
   * call.
   */
  public abstract String getResponseData(DBData dbData, HttpServletRequest request,HttpServletResponse response) throws IOException, ServletException;
  public abstract DataVersionHandler getVersionHandler(HttpServletRequest request);
  public abstract String getJNDIContext();
}
