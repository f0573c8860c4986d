package joe.findme;

/**
 * Only its type is used, by the _about fields of lkl and lkl_timer.
 */
public class about {
}
