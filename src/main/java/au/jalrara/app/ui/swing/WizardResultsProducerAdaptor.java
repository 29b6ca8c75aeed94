/*
 * No-op WizardResultProducer base: finish returns null and cancel returns false; the protected
 * constructor limits direct creation to subclasses and this package.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.app.Loggable;
import au.jalrara.app.ui.swing.wizard.WizardException;
import au.jalrara.app.ui.swing.wizard.WizardPage;

import java.util.Map;

public class WizardResultsProducerAdaptor extends Loggable implements WizardPage.WizardResultProducer {

  protected WizardResultsProducerAdaptor() {
    super();
  }

  public Object finish(Map wizardData) throws WizardException {
    return null;
  }

  public boolean cancel(Map settings) {
    return false;
  }
}
