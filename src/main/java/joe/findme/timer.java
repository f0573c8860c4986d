package joe.findme;

/**
 * Nothing starts this module, so it stays paused and lkl's location round may run.
 */
public class timer {
public static Class<?> getObject() {
    return timer.class;
  }
}
