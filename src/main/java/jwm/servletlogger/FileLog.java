package jwm.servletlogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jwm.logger.Log;

/**
 * Appends the events to a file in the "logs" folder under the web application's real path. The
 * context log is named by the date (and time, when asked); a session log is named by the session
 * id, and each of its lines carries the session id and, once a request is set, the request's
 * remote address and URI.
 */
public class FileLog extends Log
{
  protected File logFile;
  protected HttpSession session;
  protected HttpServletRequest request;

  public void setRequest(HttpServletRequest aRequest) { request = aRequest; }

  public FileLog(ServletContext context, int aLogLevel, boolean useFullDateTimeLogName)
  {
    super(aLogLevel);
    String pattern = useFullDateTimeLogName ? "yyyy-MM-dd_HH-mm-ss" : "yyyy-MM-dd";
    logFile = new File(new File(context.getRealPath("/"), "logs"),
        new SimpleDateFormat(pattern).format(new Date()) + ".log");
  }

  public FileLog(HttpSession aSession, int aLogLevel)
  {
    this(aSession, aLogLevel, null);
  }

  public FileLog(HttpSession aSession, int aLogLevel, HttpServletRequest aRequest)
  {
    super(aLogLevel);
    session = aSession;
    request = aRequest;
    logFile = new File(new File(session.getServletContext().getRealPath("/"), "logs"),
        session.getId() + ".log");
  }

  protected synchronized void writeEvent(String line)
  {
    if (session != null)
      line = session.getId()
          + (request == null ? "" : " " + request.getRemoteAddr() + " " + request.getRequestURI())
          + " " + line;
    logFile.getParentFile().mkdirs();
    try (PrintWriter out = new PrintWriter(new FileWriter(logFile, true))) {
      out.println(line);
    }
    catch (IOException e) {
      getSysLogger(this).severe(logFile + ": " + e);
    }
  }

  /**
   * The JDK logger of the given name. Its callers all pass false for the flag, which names no
   * file of its own.
   */
  public static Logger getSysLogger(String name, boolean useFullDateTimeLogName)
  {
    return Logger.getLogger(name);
  }
} //FileLog
