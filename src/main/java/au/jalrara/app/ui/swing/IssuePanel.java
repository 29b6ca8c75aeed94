/*
 * Builds a one-column form for filing an issue and hands the result to an IssueClient. Each
 * constructor stores the client and then calls init. init lays out a description label, four combo
 * boxes (severity, priority, reproducibility, version), text fields for title, description, name
 * and e-mail, and a row of Dispose, Reset and Submit buttons. Every field registers the panel as
 * its description presenter, and showDescription writes the provider's text into the top label.
 * Button clicks go to actionPerformed, which fills and submits the one Issue object the panel
 * holds, asks the client to clear it, or asks the client to discard it.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.app.issues.Issue;
import au.jalrara.app.issues.IssueClient;
import au.jalrara.app.issues.IssueConstants;
import au.jalrara.app.text.RegExVerificator;
import au.jalrara.app.ui.ExportableUI;
import au.jalrara.app.ui.JLoggablePanel;
import au.jalrara.app.ui.factory.IDescriptionPresenter;
import au.jalrara.app.ui.factory.IDescriptionProvider;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 The panel that allows the user to enter issues.
*/
public class IssuePanel extends JLoggablePanel 
implements IssueConstants, IDescriptionPresenter, ActionListener
{
   /**
    * Receives submit, clear and discard requests; it must be assigned before init runs, because
    * the version list is read from it.
    */
   IssueClient issueClient;
   /**
    * The title, description, name and e-mail panels wrap text components and the other four wrap
    * combo boxes; populateIssue and clear cast to those types, so changing a component in init
    * means changing those casts too.
    */
   JVerifiedDataPanel title;
   JVerifiedDataPanel desc;
   JVerifiedDataPanel reproduce;
   JVerifiedDataPanel severity;
   JVerifiedDataPanel version;
   JVerifiedDataPanel priority;
   JVerifiedDataPanel email;
   JVerifiedDataPanel submitterName;
   /**
    * Top row of the form, showing the description text of a field or a blank line.
    */
   JLabel label;
   JButton submit;
   JButton clear;
   JButton dispose;
   
   /**
    * The single issue the form edits; every Submit fills and sends this same object again rather
    * than a new one.
    */
   Issue issue;
   
   public IssuePanel(IssueClient iclient)
   {
      this.issueClient = iclient;
      init(new Issue());
   }
   
   public IssuePanel(IssueClient iclient, Issue iss)
   {
      this.issueClient = iclient;
      // The given issue becomes the object that Submit fills in; its current values are not copied
      // into the fields.
      init(iss);     
   }
   
   protected void init(Issue iss)
   {
      issue = iss;
      GridBagLayout glayout = new GridBagLayout();
      setLayout(glayout);
      // One constraints object is reused for every row: gridx stays 0 and gridy is bumped after
      // each add, so rows stack in the order added, with the label at row 0 and the buttons at row
      // 9.
      GridBagConstraints gc = new GridBagConstraints();
      // default anchor
      gc.anchor = GridBagConstraints.NORTHWEST;
      gc.fill = GridBagConstraints.HORIZONTAL;
      gc.gridx = 0; gc.gridy = 0;
      gc.weightx = 1;
      gc.weighty = 0.0;
      gc.insets = new Insets(4, 1, 2, 1);
      
      
      
      add(label = new JLabel(), gc);
      gc.gridy++;
      
      severity = new JVerifiedDataPanel(new JComboBox(IssueConstants.SEVERITY), "Severity", true, "Select a Severity");
      
      add(severity, gc);
      gc.gridy++;
      severity.addDescriptionPresenter(this);
      priority = new JVerifiedDataPanel(new JComboBox(IssueConstants.PRIORITY), "Priority", true, "Select a Priority");
      add(priority, gc);
      gc.gridy++;
      priority.addDescriptionPresenter(this);
      reproduce = new JVerifiedDataPanel(new JComboBox(IssueConstants.REPRODUCIBILITY), "Reproducibility", true, "How well is the issue reproduced");
      add(reproduce, gc);
      gc.gridy++;
      reproduce.addDescriptionPresenter(this);
      // The version choices come from the client, so issueClient must already be set when init
      // runs.
      version = new JVerifiedDataPanel(new JComboBox(issueClient.getAvailableVersions()), "Version", true, "Applicable Version");
      add(version, gc);  
      gc.gridy++;
      version.addDescriptionPresenter(this);
      title = new JVerifiedDataPanel(new TextComponentAccessor(), "Title", true, "Supply a brief summary of the issue");
      add(title, gc); 
      gc.gridy++;
      title.addDescriptionPresenter(this);
      title.addVetoListener(new RegExVerificator(false));
      desc = new JVerifiedDataPanel(new TextComponentAccessor(TextComponentAccessor.UI_TEXTAREA), "Description", false, "Supply a detailed description of the issue", true);
      // Only the description row stretches both ways and takes all spare height (weighty 1); the
      // settings are put back right after it so the later rows keep their natural height.
      gc.fill = GridBagConstraints.BOTH;
      gc.weighty = 1d;
      add(desc, gc); 
      gc.gridy++;
      gc.weighty = 0.0;
      gc.fill = GridBagConstraints.HORIZONTAL;
      desc.addDescriptionPresenter(this);
      submitterName = new JVerifiedDataPanel(new TextComponentAccessor(), "Your Name", false, "Supply a name where applicable");
      add(submitterName, gc);
      gc.gridy++;
      submitterName.addDescriptionPresenter(this);
      email = new JVerifiedDataPanel(new TextComponentAccessor(), "E-Mail", false, "Supply an email where applicable");
      email.addVetoListener(RegExVerificator.EMAIL_VERIFICATOR);
      add(email, gc);
      gc.gridy++;
      email.addDescriptionPresenter(this);
      add(getButtonPanel(), gc);      
      
      
      
   }
   
   protected void populateIssue()
   {
      // The casts match the components created in init. String.valueOf turns a combo box with no
      // selection into the text "null", and the modification date is stamped with the current time
      // on every call.
      issue.setTitle(((JTextComponent) title.getComponent()).getText());
      issue.setDescription(((JTextComponent)desc.getComponent()).getText());
      issue.setName(((JTextComponent)submitterName.getComponent()).getText());
      issue.setEmail(((JTextComponent)email.getComponent()).getText());
      issue.setSeverity(String.valueOf(((JComboBox)severity.getComponent()).getSelectedItem()));
      issue.setApplyVersion(String.valueOf(((JComboBox)version.getComponent()).getSelectedItem()));
      issue.setImportance(String.valueOf(((JComboBox)priority.getComponent()).getSelectedItem()));
      issue.setReproduce(String.valueOf(((JComboBox)reproduce.getComponent()).getSelectedItem()));
      issue.setModDate(new Date());
   }
   
   /**
    * Empties only the four text fields; the combo boxes keep their current selections.
    */
   protected void clear()
   {
      ((JTextComponent)title.getComponent()).setText("");;
      ((JTextComponent)desc.getComponent()).setText("");;
      ((JTextComponent)submitterName.getComponent()).setText("");;
      ((JTextComponent)email.getComponent()).setText("");;
      
   }
   protected JComponent getButtonPanel()
   {
      JPanel panel = new JPanel();
      dispose = new JButton("Dispose");
      clear = new JButton("Reset");
      submit = new JButton("Submit");
      // One row with as many columns as there are buttons, and 2-pixel gaps between them.
      panel.setLayout(new GridLayout(1, 0, 2, 2));
      panel.add(dispose);
      panel.add(clear);
      panel.add(submit);
      // The buttons are kept in fields so that actionPerformed can tell them apart by identity.
      dispose.addActionListener(this);
      clear.addActionListener(this);
      submit.addActionListener(this);
      return panel;   
   }
   
   public void actionPerformed(ActionEvent e)
   {
      if(e.getSource() == dispose)
        issueClient.discardIssue();
      else if(e.getSource() == submit)
      {
         // The field values must be copied into the issue before it is handed to the client.
         populateIssue();   
         issueClient.submitIssue(issue);
      }
      else if(e.getSource() == clear)
      {
          // The client clears the issue object first, then the text fields are emptied to match.
          issueClient.clearIssue(issue);
          clear();
      }
   }

   public void showDescription(IDescriptionProvider provider)
   {
      label.setText(provider.getDescription());
   }

   public void resetDescription()
   {
      // A single space rather than empty text, so the label keeps the height of a text line while
      // blank.
      label.setText(" ");
   }

   public void addExportable(ExportableUI e)
   {
      
   }

   public void removeExportable(ExportableUI e)
   {
      
   }

   public void removeAllExportables()
   {
      
   }

   public boolean hasExportable()
   {
      return false;
   }

   public void vetoableChange(PropertyChangeEvent evt)
               throws PropertyVetoException
   {
      boolean z = evt.getSource() instanceof JComboBox;
   }
   /**
    * Shows the form in a dialog backed by TestClient; pressing Dispose closes the dialog.
    */
   public static void main(String[] args)
   {
      JDialog d = new JDialog();
      TestClient c = new TestClient(d);
      d.add(new IssuePanel(c));
      d.pack();
      d.setVisible(true);
   }
   /**
    * Minimal client for main: submitting does nothing, the versions are a fixed list, clearing
    * calls Issue.clear and discarding disposes the owning dialog.
    */
   private static class TestClient extends IssueClient
   {
      JDialog d;
      
      protected TestClient(JDialog d)
      {
         super("test");
         this.d = d;
      }
      
      public void submitIssue(Issue iss)
      {}

      public String[] getAvailableVersions()
      {
         return new String[] {"2.3.4", "2.3.5", "2.4.0", "2.4.1"};
      }

      public void clearIssue(Issue iss)
      {
         iss.clear();
      }

      public void discardIssue()
      {
         d.dispose();
      }

   }
}
