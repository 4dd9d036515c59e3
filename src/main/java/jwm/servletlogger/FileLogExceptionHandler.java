package jwm.servletlogger;

import java.io.PrintWriter;
import java.io.StringWriter;

import jwm.logger.ExceptionHandler;
import jwm.logger.Log;

/**
 * Writes the exception and its stack trace to the given log at level 3.
 */
public class FileLogExceptionHandler implements ExceptionHandler
{
  protected Log log;

  public FileLogExceptionHandler(Log aLog)
  {
    log = aLog;
  }

  public void handleException(Exception e)
  {
    StringWriter stackTrace = new StringWriter();
    e.printStackTrace(new PrintWriter(stackTrace));
    log.logEvent(3, stackTrace.toString());
  }
} //FileLogExceptionHandler
