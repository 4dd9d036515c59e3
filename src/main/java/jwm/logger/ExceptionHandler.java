package jwm.logger;

/**
 * Receives the exceptions that DBData and the table objects catch.
 */
public interface ExceptionHandler
{
  public void handleException(Exception e);
}
