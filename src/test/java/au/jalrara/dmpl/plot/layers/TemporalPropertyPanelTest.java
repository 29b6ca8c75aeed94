package au.jalrara.dmpl.plot.layers;

import static org.junit.Assert.assertTrue;

import au.jalrara.dmpl.ui.ImportWizardTest;

import javax.swing.JButton;

import org.junit.Test;

public class TemporalPropertyPanelTest {

  @Test
  public void aRestoredOffsetCanBeAppliedWithItsButton() {
    TemporalPropertyModel model = new TemporalPropertyModel();
    model.setOffset(true);
    model.setOffsetStartTime(1000);
    TemporalPropertyPanel panel = new TemporalPropertyPanel();
    panel.refresh(model);
    assertTrue(ImportWizardTest.find(panel, JButton.class, "apply offset").isEnabled());
  }
}
