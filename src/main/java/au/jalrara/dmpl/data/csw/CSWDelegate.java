package au.jalrara.dmpl.data.csw;

/**
 * A delegate added to a CSW result (CSWResult.addDelegate); the result keeps nothing of it.
 */
public class CSWDelegate {
}
