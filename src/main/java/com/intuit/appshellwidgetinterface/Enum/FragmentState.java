package com.intuit.appshellwidgetinterface.Enum;

/**
 * Holds the current lifecycle state of a fragment
 */
public class FragmentState {

  /**
   * Null until setState is called, so all isOnX checks return false before the first update.
   */
  private State state;

  public State getState() {
    return state;
  }

  public void setState(State state) {
    this.state = state;
  }

  /**
   * Constants are listed in the fragment lifecycle's call order, though nothing here relies on
   * ordinal values.
   */
  public enum State {

    /**
     * Fragment onAttach
     */
    ON_ATTACH("onAttach"),

    /**
     * Fragment onCreate method
     */
    ON_CREATE("onCreate"),

    /**
     * Fragment onCreateView method
     */
    ON_CREATE_VIEW("onCreateView"),

    /**
     * Fragment onActivityCreated method
     */
    ON_ACTIVITY_CREATED("onActivityCreated"),

    /**
     * Fragment onStart method
     */
    ON_START("onStart"),

    /**
     * Fragment onResume method
     */
    ON_RESUME("onResume"),

    /**
     * Fragment onPause method
     */
    ON_PAUSE("onPause"),

    /**
     * Fragment onStop method
     */
    ON_STOP("onStop"),

    /**
     * Fragment onDestroyView method
     */
    ON_DESTROY_VIEW("onDestroyView"),

    /**
     * Fragment onDestroy method
     */
    ON_DESTROY("onDestroy"),

    /**
     * Fragment onDetach method
     */
    ON_DETACH("onDetach");

    /**
     * Holds the lifecycle callback name; toString() returns it, e.g. ON_CREATE_VIEW prints as
     * "onCreateView".
     */
    public String state;
    State(String state) {
      this.state = state;
    }
    /**
     * Overriding toString means name() is the only way to get the constant's identifier, such as
     * "ON_ATTACH".
     */
    @Override
    public String toString() {
      return state;
    }
  }

  /**
   * Is state onAttach
   * @return true/false
   */
  public boolean isOnAttach(){
    return state == State.ON_ATTACH;
  }

  /**
   * Is state onCreate
   * @return true/false
   */
  public boolean isOnCreate(){
    return state == State.ON_CREATE;
  }

  /**
   * Is state onCreateView
   * @return true/false
   */
  public boolean isOnCreateView(){
    return state == State.ON_CREATE_VIEW;
  }

  /**
   * Is state onActivityCreated
   * @return true/false
   */
  public boolean isOnActivityCreated(){
    return state == State.ON_ACTIVITY_CREATED;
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
   * Is state onDestroyView
   * @return true/false
   */
  public boolean isOnDestroyView(){
    return state == State.ON_DESTROY_VIEW;
  }

  /**
   * Is state onDestroy
   * @return true/false
   */
  public boolean isOnDestroy(){
    return state == State.ON_DESTROY;
  }

  /**
   * Is state onDetach
   * @return true/false
   */
  public boolean isOnDetach(){
    return state == State.ON_DETACH;
  }
}
