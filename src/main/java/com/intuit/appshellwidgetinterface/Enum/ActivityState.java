package com.intuit.appshellwidgetinterface.Enum;

/**
 * Holds the current lifecycle state of an activity
 */
public class ActivityState {

  /**
   * Null until setState is called; every isOnX check then returns false.
   */
  private State state;

  public State getState() {
    return state;
  }

  public void setState(State state) {
    this.state = state;
  }

  public enum State {
    /**
     * Activity onCreate
     */
    ON_CREATE("onCreate"),

    /**
     * Activity onStart
     */
    ON_START("onStart"),

    /**
     * Activity onResume
     */
    ON_RESUME("onResume"),

    /**
     * Activity onPause
     */
    ON_PAUSE("onPause"),

    /**
     * Activity onStop
     */
    ON_STOP("onStop"),

    /**
     * Activity onDestroy
     */
    ON_DESTROY("onDestroy"),

    /**
     * Activity onRestart
     */
    ON_RESTART("onRestart");

    public String stateName;

    /**
     * stateName holds the lifecycle callback name, so toString() yields e.g. "onCreate" rather
     * than "ON_CREATE".
     */
    State(String stateName) {
      this.stateName = stateName;
    }

    @Override
    public String toString() {
      return stateName;
    }
  }

  /**
   * Is state onCreate
   * @return true/false
   */
  public boolean isOnCreate(){
    // Enum constants are singletons, so identity comparison is exact here.
    return state == State.ON_CREATE;
  }

  /**
   * Is state onStart
   * @return true/false
   */
  public boolean isOnStart(){
    return state == State.ON_START;
  }

  /**
   * Is state onResume
   * @return true/false
   */
  public boolean isOnResume(){
    return state == State.ON_RESUME;
  }

  /**
   * Is state onPause
   * @return true/false
   */
  public boolean isOnPause(){
    return state == State.ON_PAUSE;
  }

  /**
   * Is state onStop
   * @return true/false
   */
  public boolean isOnStop(){
    return state == State.ON_STOP;
  }

  /**
   * Is state onDestroy
   * @return true/false
   */
  public boolean isOnDestroy(){
    return state == State.ON_DESTROY;
  }

  /**
   * Is state onRestart
   * @return true/false
   */
  public boolean isOnRestart(){
    return state == State.ON_RESTART;
  }

}
