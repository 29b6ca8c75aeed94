package au.jalrara.app.issues;

/**
 * The choices an issue report offers for its severity, priority and reproducibility.
 */
public interface IssueConstants {

  public static final String[] SEVERITY = {"Critical", "Major", "Minor", "Trivial", "Feature Request"};

  public static final String[] PRIORITY = {"High", "Normal", "Low"};

  public static final String[] REPRODUCIBILITY = {"Always", "Sometimes", "Once", "Not tried"};
}
