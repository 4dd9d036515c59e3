package jwm.logger;

import java.sql.Timestamp;
import java.util.logging.Logger;

/**
 * Base for the logs that DBData and the table objects write their events to. An event is written
 * only when its level is at or below the log's level, so a higher level means more detail.
 */
public abstract class Log
{
  protected int logLevel;

  public Log(int aLogLevel)
  {
    logLevel = aLogLevel;
  }

  public void setLogLevel(int aLogLevel) { logLevel = aLogLevel; }

  /**
   * Equivalent to: <code>logEvent(1, <i>event</i>)</code>.
   */
  public void logEvent(String event)
  {
    logEvent(1, event);
  }

  public void logEvent(int level, String event)
  {
    if (level <= logLevel)
      writeEvent(new Timestamp(System.currentTimeMillis()) + " [" + level + "] " + event);
  }

  /**
   * Writes one line that has passed the level test.
   */
  protected abstract void writeEvent(String line);

  /**
   * The JDK logger of the caller's class.
   */
  public Logger getSysLogger(Object caller)
  {
    return Logger.getLogger(caller.getClass().getName());
  }
} //Log
