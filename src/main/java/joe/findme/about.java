package joe.findme;

/**
 * Only its type is used, by lkl's _aa field.
 */
public class about {
}
