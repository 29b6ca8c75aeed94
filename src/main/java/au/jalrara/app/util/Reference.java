package au.jalrara.app.util;

/**
 * A reference added to a result (CSWResult.addReference); the result keeps nothing of it.
 */
public class Reference {
}
