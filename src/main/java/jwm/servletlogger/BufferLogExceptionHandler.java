package jwm.servletlogger;

import jwm.logger.Log;

/**
 * The same handling as FileLogExceptionHandler, for a BufferLog.
 */
public class BufferLogExceptionHandler extends FileLogExceptionHandler
{
  public BufferLogExceptionHandler(Log aLog)
  {
    super(aLog);
  }
} //BufferLogExceptionHandler
