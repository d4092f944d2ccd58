/*
 * Abstract base that joins BaseDelegate with the logging contract and leaves logging, flushing and
 * destination alias registration abstract for a subclass to supply.
 */
package com.intuit.appshellwidgetinterface.sandbox;

import java.util.List;
import java.util.Map;

/**
 * Logging delegate
 */
public abstract class AbstractLoggingDelegate extends BaseDelegate<AbstractLoggingDelegate> implements ILoggingDelegate {
  @Override
  public abstract void log(LogLevelType type, String message, Map<String,Object> additionalProperties);
  @Override
  public abstract void logMultipleThrowables(LogLevelType type, List<Throwable> throwables, Map<String,Object> additionalProperties);
  @Override
  public abstract void flush();

  @Override
  public abstract void registerAppDestinationAlias( String name );

  @Override
  public abstract void registerWidgetDestinationAlias( String widgetId, String name );

  /**
   * The app alias is removed without a name, while widget aliases are registered and removed per
   * widgetId.
   */
  @Override
  public abstract void unregisterAppDestinationAlias();

  @Override
  public abstract void unregisterWidgetDestinationAlias( String widgetId );
}
