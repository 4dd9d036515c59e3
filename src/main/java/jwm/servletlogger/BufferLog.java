package jwm.servletlogger;

import jwm.logger.Log;

/**
 * Keeps the events in memory; toString() returns them, one a line.
 */
public class BufferLog extends Log
{
  protected StringBuffer buffer = new StringBuffer();

  public BufferLog(int aLogLevel)
  {
    super(aLogLevel);
  }

  protected synchronized void writeEvent(String line)
  {
    buffer.append(line).append('\n');
  }

  public synchronized String toString()
  {
    return buffer.toString();
  }
} //BufferLog
