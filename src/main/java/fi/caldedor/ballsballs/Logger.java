package fi.caldedor.ballsballs;

/**
 * Logging class, is no-op in this build
 */
public final class Logger
{ 
  /**
   * The name is ignored, so logger instances have no effect.
   */
  public Logger(String clazz) 
  {
    
  }

  public void debug(String message)
  {
  }

  public void info(String message)
  {
  }

  public void error(String message)
  {
  }
}
