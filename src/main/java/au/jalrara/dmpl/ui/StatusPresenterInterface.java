package au.jalrara.dmpl.ui;

/**
 * Interface for presenting status message
 * 
 */
public interface StatusPresenterInterface 
{
  /**
   * GraphicalSelectionPanel hands an implementation to its plot panel through setStatusPresenter.
   */
  public void setStatusLabel(String msg);
}
