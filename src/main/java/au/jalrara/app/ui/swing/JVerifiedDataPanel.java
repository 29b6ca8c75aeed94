/*
 * Builds a Swing form row: a caption label plus an optional bracketed unit label in column 0, and
 * one input component in column 1, laid out with a shared GridBagConstraints. The caption's icon
 * shows the input's state (mandatory, not mandatory, valid or invalid). Focus loss and vetoable
 * changes on the wrapped component drive verification: VerificationListeners run first, then
 * VetoableChangeListeners, and a veto shows a message and marks the input invalid or resets its
 * icon. Description presenters are told to show or clear the description on hover and focus. The
 * label, unit and mandatory flag must be set before initialise runs, which happens once a
 * component is set directly or created by a UIComponentAccessor.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.app.event.VetoableEventListener;
import au.jalrara.app.exceptions.VetoException;
import au.jalrara.app.text.StringSupport;
import au.jalrara.app.ui.JLoggablePanel;
import au.jalrara.app.ui.SwingWindowHandler;
import au.jalrara.app.ui.UIConstants;
import au.jalrara.app.ui.VerificationListener;
import au.jalrara.app.ui.factory.IDescriptionManager;
import au.jalrara.app.ui.factory.IDescriptionPresenter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

public class JVerifiedDataPanel extends JLoggablePanel
        implements Cloneable, UIConstants, FocusListener, MouseListener, IDescriptionManager, VetoableEventListener,
        ActionListener, PropertyChangeListener {

  /**
   * These sizes are static and mutable, so changing them affects every panel laid out afterwards;
   * a text field or combo box is sized LABELWIDTH * 2 + 5 = 225 pixels wide, and the label column
   * LABELWIDTH + UNITWIDTH + 5 = 175.
   */
  public static int LABELWIDTH = 110;
  public static int LABELHEIGHT = 24;
  public static int UNITWIDTH = 60;
  /**
   * Flipped by focusLost whenever excluded components exist; while true, focusGained runs
   * verification instead of showing the description.
   */
  protected boolean do_delayedFocus = false;
  private javax.swing.ImageIcon error_icon = null;
  private javax.swing.ImageIcon success_icon = null;
  private javax.swing.ImageIcon mandatory_icon = null;
  private javax.swing.ImageIcon notmandatory_icon = null;
  private javax.swing.JPopupMenu popup = null;
  private JComponent component = null;
  private JLabel label = null;
  private JLabel unit = null;
  private javax.swing.JPanel labels = null;
  private boolean inputValid = false;
  private boolean mandatory = false;
  private boolean scrollcomponent = false;
  private String description;
  private java.util.Vector<java.beans.VetoableChangeListener> propertyListeners;
  private java.util.Vector<VerificationListener> verificationListeners;
  /**
   * Components whose gaining focus does not trigger a deferred verification; having any switches
   * focusLost into deferred mode.
   */
  private java.util.Vector excludedComponents;
  private java.util.Vector descriptionDisplayer = null;
  private boolean capabilityEditable = false;
  private UIComponentAccessor componentAccessor = null;


  /**
   * Neither of these constructors calls initialise, so no icons, layout or mouse listeners exist
   * until a component is supplied and initialise runs.
   */
  protected JVerifiedDataPanel() {
  }

  protected JVerifiedDataPanel(boolean scroll) {
    scrollcomponent = scroll;
  }

  /**
   * Label text and unit are set before initialise because layoutLabel sizes the unit column from
   * the unit text already present.
   */
  public JVerifiedDataPanel(JComponent c, String text) {
    setLabel(text);
    setComponent(c);
    initialise();
  }

  public JVerifiedDataPanel(JComponent c, String text, String unit) {
    setLabel(text);
    setUnit(unit);
    setComponent(c);
    initialise();
  }

  public JVerifiedDataPanel(JComponent c, String text, boolean mandatory) {
    setLabel(text);
    setComponent(c);
    setMandatory(mandatory);
    initialise();
  }

  public JVerifiedDataPanel(JComponent c, String text, boolean mandatory, boolean scroll) {
    setLabel(text);
    setComponent(c);
    setMandatory(mandatory);
    scrollcomponent = scroll;
    initialise();
  }

  public JVerifiedDataPanel(JComponent c, String text, String unit, boolean mandatory) {
    setLabel(text);
    setUnit(unit);
    setComponent(c);
    setMandatory(mandatory);
    initialise();
  }

  public JVerifiedDataPanel(JComponent c, String text, boolean mandatory, String description) {
    setLabel(text);
    setComponent(c);
    setMandatory(mandatory);
    setDescription(description);
    initialise();
  }

  public JVerifiedDataPanel(JComponent c, String text, boolean mandatory, String description, String unit) {
    setLabel(text);
    setComponent(c);
    setMandatory(mandatory);
    setDescription(description);
    setUnit(unit);
    initialise();
  }

  public JVerifiedDataPanel(JComponent c, String text, boolean mandatory, String description, boolean scroll) {
    setLabel(text);
    setComponent(c);
    setMandatory(mandatory);
    setDescription(description);
    scrollcomponent = scroll;
    initialise();
  }

  /**
   * setComponentAccessor calls initialise itself, so these constructors set label, unit, mandatory
   * flag and scroll flag first and the accessor last.
   */
  public JVerifiedDataPanel(UIComponentAccessor c, String text) {
    setLabel(text);
    setComponentAccessor(c);
  }

  public JVerifiedDataPanel(UIComponentAccessor c, String text, String unit) {
    setLabel(text);
    setUnit(unit);
    setComponentAccessor(c);
  }

  public JVerifiedDataPanel(UIComponentAccessor c, String text, boolean mandatory) {
    setLabel(text);
    setMandatory(mandatory);
    setComponentAccessor(c);
  }

  public JVerifiedDataPanel(UIComponentAccessor c, String text, boolean mandatory, boolean scroll) {
    setLabel(text);
    setMandatory(mandatory);
    scrollcomponent = scroll;
    setComponentAccessor(c);
  }

  public JVerifiedDataPanel(UIComponentAccessor c, String text, String unit, boolean mandatory) {
    setLabel(text);
    setUnit(unit);
    setMandatory(mandatory);
    setComponentAccessor(c);
  }

  public JVerifiedDataPanel(UIComponentAccessor c, String text, boolean mandatory, String description) {
    setLabel(text);
    setMandatory(mandatory);
    setDescription(description);
    setComponentAccessor(c);
  }

  public JVerifiedDataPanel(UIComponentAccessor c, String text, boolean mandatory, String description, String unit) {
    setLabel(text);
    setMandatory(mandatory);
    setDescription(description);
    setUnit(unit);
    setComponentAccessor(c);
  }

  public JVerifiedDataPanel(UIComponentAccessor c, String text, boolean mandatory, String description, boolean scroll) {
    setLabel(text);
    setMandatory(mandatory);
    setDescription(description);
    scrollcomponent = scroll;
    setComponentAccessor(c);
  }


  protected GridBagConstraints constraints;
  protected GridBagLayout layout;
  protected int labelheight = LABELHEIGHT;

  /**
   * Returns false and does nothing while no component is set; on success the panel also registers
   * itself as mouse listener on the panel, both labels and the component.
   */
  protected boolean initialise() {
    if (component == null) return false;

    error_icon = SwingComponentFactory.getInstance().getIconByPath("invalid.png");
    success_icon = SwingComponentFactory.getInstance().getIconByPath("green_tick.png");
    mandatory_icon = SwingComponentFactory.getInstance().getIconByPath("mandatory.png");
    notmandatory_icon = SwingComponentFactory.getInstance().getIconByPath("edited_ov.png");

    // The default icon marks the field as mandatory or not until a verification replaces it.
    getLabel().setIcon(isMandatory() ? mandatory_icon : notmandatory_icon);

    layout = new GridBagLayout();
    setLayout(layout);
    constraints = new GridBagConstraints();
    constraints.insets = new java.awt.Insets(0, 2, 0, 2);
    // The same constraints object is reused, so each layout method sets every field it relies on;
    // only the insets of 2 pixels left and right carry over.
    layoutLabel();
    layoutComponent();
    getLabel().setIcon(isMandatory() ? mandatory_icon : notmandatory_icon);

    revalidate();
    // The overridden addMouseListener also attaches to the labels and the component, so hover and
    // right-click anywhere in the row reach this panel.
    addMouseListener(this);
    return true;
  }

  /**
   * Weight 1.0 against the label's 0.2 gives most extra width to the component, and weighty 0.2
   * lets it grow vertically.
   */
  protected void layoutComponent() {
    constraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
    constraints.fill = java.awt.GridBagConstraints.BOTH;
    constraints.weightx = 1.0;
    constraints.weighty = 0.2;
    constraints.gridx = 1;
    constraints.gridy = 0;
    // A scrolled component sits in a pane with a fixed preferred size of 225 by 80 pixels, with
    // both scroll bars shown only when needed.
    if (scrollcomponent) {
      JScrollPane pane = new JScrollPane();
      pane.getViewport().add(component);
      pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      add(pane, constraints);
      pane.setPreferredSize(new Dimension(LABELWIDTH * 2 + 5, 80));
    } else {
      add(component, constraints);
      // Only text components and combo boxes are forced to 225 by labelheight; other components
      // keep their own preferred size.
      if (component instanceof JTextComponent || component instanceof JComboBox) {
        component.setSize(new java.awt.Dimension(LABELWIDTH * 2 + 5, labelheight));
        component.setPreferredSize(new java.awt.Dimension(LABELWIDTH * 2 + 5, labelheight));
      }
    }
  }

  /**
   * Removes the previous labels panel first, so calling this again, as the unit edit does,
   * replaces the column instead of adding a second one.
   */
  protected void layoutLabel() {
    if (labels != null) remove(labels);
    java.awt.Dimension labelsize = new java.awt.Dimension(LABELWIDTH, labelheight);
    java.awt.Dimension unitsize = new java.awt.Dimension(UNITWIDTH, labelheight);
    constraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    constraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.weightx = 0.2;
    constraints.weighty = 0.0;
    getLabel().setSize(labelsize);
    getLabel().setPreferredSize(labelsize);
    getLabel().setMaximumSize(labelsize);

    getUnitLabel().setSize(unitsize);
    getUnitLabel().setPreferredSize(unitsize);
    getUnitLabel().setMaximumSize(unitsize);

    // With unit text the unit column is UNITWIDTH wide; without it the column collapses to 2
    // pixels so the caption gets the space, while the enclosing panel stays 175 wide.
    if (valid(getUnitLabel().getText())) {
      getUnitLabel().setToolTipText(getUnits());
      getUnitLabel().setSize(unitsize);
      getUnitLabel().setPreferredSize(unitsize);
      getUnitLabel().setMaximumSize(unitsize);
    } else {
      getUnitLabel().setToolTipText(null);
      getUnitLabel().setSize(new java.awt.Dimension(2, labelheight));
      getUnitLabel().setPreferredSize(getUnitLabel().getSize());
      getUnitLabel().setMaximumSize(getUnitLabel().getSize());
    }

    // BorderLayout lets the caption take the centre and keeps the unit at its preferred width on
    // the right.
    labels = new JPanel();
    labels.setLayout(new BorderLayout());
    labels.add(getLabel(), BorderLayout.CENTER);
    labels.add(getUnitLabel(), BorderLayout.EAST);

    labels.setSize(new java.awt.Dimension(LABELWIDTH + UNITWIDTH + 5, labelheight));
    labels.setPreferredSize(labels.getSize());
    labels.setMinimumSize(labels.getSize());
    labels.setMaximumSize(labels.getSize());
    add(labels, constraints);
  }

  /**
   * Builds a fresh popup on each call; the action commands "description" and "units" are
   * dispatched by actionPerformed.
   */
  protected void initPopup() {
    popup = new javax.swing.JPopupMenu();
    JMenuItem item;

    item = new javax.swing.JMenuItem("Edit Description");
    item.setActionCommand("description");
    item.addActionListener(this);
    popup.add(item);

    item = new javax.swing.JMenuItem("Edit Unit");
    item.setActionCommand("units");
    item.addActionListener(this);
    popup.add(item);
    popup.pack();
  }

  /**
   * Reads the dialog's result after setVisible returns; a null result leaves the value unchanged
   * and fires no property change, otherwise the panel fires "description" or "units" with the old
   * and new values.
   */
  public void actionPerformed(java.awt.event.ActionEvent event) {
    if ("description".equals(event.getActionCommand())) {
      SingleElementEditDialog dialog =
          new SingleElementEditDialog((java.awt.Frame) null, "Edit '" + getLabel().getText() + "' Description", -1,
              "Description");
      String oldd = getDescription();
      dialog.setContent(getDescription());
      dialog.pack();
      dialog.setVisible(true);
      Object r = dialog.getResult();
      if (r != null) {
        setDescription(String.valueOf(r));
        firePropertyChange("description", oldd, getDescription());
      }
    } else if ("units".equals(event.getActionCommand())) {
      SingleElementEditDialog dialog =
          new SingleElementEditDialog((java.awt.Frame) null, "Edit '" + getLabel().getText() + "' Unit",
              VALUE_SINGLE, "Unit");
      // The old value is taken without brackets through getUnits, so the fired event compares bare
      // unit texts.
      String oldunits = getUnits();
      dialog.setContent(getUnits());
      dialog.pack();
      dialog.setVisible(true);
      Object r = dialog.getResult();
      if (r != null) {
        setUnit(String.valueOf(r));
        firePropertyChange("units", oldunits, getUnits());
      }
      // A unit label at most 5 pixels wide was collapsed for lack of text. Relaying it out gives
      // a new unit its full column. This check also runs when the edit was cancelled.
      if (getUnitLabel().getSize().width <= 5) {
        layoutLabel();
      }
    }
  }

  /**
   * Each listener list is created on first access; the fields stay null until then, and the
   * verification code treats a null field as no listener of that kind.
   */
  private java.util.Vector<VerificationListener> getVerificationListener() {
    return (verificationListeners == null) ? verificationListeners = new java.util.Vector<>() : verificationListeners;
  }

  private java.util.Vector<java.beans.VetoableChangeListener> getPropertyListener() {
    return (propertyListeners == null) ? propertyListeners = new java.util.Vector<>() : propertyListeners;
  }

  private java.util.Vector getDescriptionDisplayer() {
    return (descriptionDisplayer == null) ? descriptionDisplayer = new java.util.Vector<>() : descriptionDisplayer;
  }

  private IDescriptionPresenter getDescriptionDisplayerAt(int i) {
    return (IDescriptionPresenter) getDescriptionDisplayer().elementAt(i);
  }

  /**
   * Null and duplicate listeners are ignored; removing the last listener leaves an empty but
   * non-null list, which still counts as having a verifier.
   */
  public void addVerificationListener(VerificationListener l) {
    if (l == null) return;
    if (!getVerificationListener().contains(l)) getVerificationListener().add(l);
  }

  public void removeVerificationListener(VerificationListener l) {
    if (l == null) return;
    if (verificationListeners != null) getVerificationListener().remove(l);
  }

  public void addVetoListener(java.beans.VetoableChangeListener l) {
    if (l == null) return;
    if (!getPropertyListener().contains(l)) getPropertyListener().add(l);
  }

  public void removeVetoListener(java.beans.VetoableChangeListener l) {
    if (l == null) return;
    if (propertyListeners != null) getPropertyListener().remove(l);
  }

  /**
   * Duplicate presenters are ignored.
   */
  public void addDescriptionPresenter(IDescriptionPresenter l) {
    if (!getDescriptionDisplayer().contains(l)) getDescriptionDisplayer().add(l);
  }

  public void removeDescriptionPresenter(IDescriptionPresenter l) {
    if (descriptionDisplayer != null) getDescriptionDisplayer().remove(l);
  }

  /**
   * The component's focus loss is first forwarded to the panel's own focus listeners, so code
   * listening on the panel hears it too.
   */
  public void focusLost(java.awt.event.FocusEvent e) {

    FocusListener[] flisteners = super.getFocusListeners();
    for (int i = 0; i < flisteners.length; i++) {
      flisteners[i].focusLost(e);
    }

    // Only the wrapped component's own focus loss triggers verification, not that of excluded
    // components, which also report here.
    if (e.getSource() == component) {
      if (!doDelayedFocusProcessing()) {
        doProcessFocusEvent();
      } else {
        // Each loss of focus by the component flips the flag, so with excluded components present
        // one loss arms verification for a later focusGained and the next loss disarms it.
        toggleDelayedFocus();
      }
    }
  }

  /**
   * The first veto stops the loop and the method returns, so later verifiers and all property
   * listeners are skipped. A blocking veto marks the input invalid and may pull focus back; a
   * non-blocking one restores the default icon and leaves inputValid unchanged.
   */
  protected void doProcessFocusEvent() {
    boolean hasVerificator = false;
    if (verificationListeners != null) {
      hasVerificator = true;
      try {
        for (int i = 0; i < getVerificationListener().size(); i++) {
          getVerificationListener().elementAt(i).verifyInput(component);
        }
      } catch (VetoException ve) {
        resetDescription();
        SwingWindowHandler.showInfo(ve.getMessage(), component);
        if (ve.isBlocking()) {
          setInvalidInput();
          if (ve.isFocusBlocking()) component.grabFocus();
        } else
          resetInput();
        return;
      }
      setValidInput();
    }
    if (propertyListeners != null) {
      hasVerificator = true;
      try {
        // The event carries the panel's name as property name, null as old value and the
        // accessor's exported data as new value, or null when no accessor is set.
        Object data = null;
        if (componentAccessor != null)
          data = getComponentAccessor().exportData(null);
        for (int i = 0; i < getPropertyListener().size(); i++) {
          getPropertyListener().elementAt(i).vetoableChange(
              new java.beans.PropertyChangeEvent(component, getName(), null, data));
        }
      } catch (java.beans.PropertyVetoException ve) {
        resetDescription();
        SwingWindowHandler.showInfo(ve.getMessage(), component);
        // Only a VetoException can block; a plain PropertyVetoException always falls back to
        // resetInput.
        if (ve instanceof VetoException && ((VetoException) ve).isBlocking()) {
          setInvalidInput();
          if (((VetoException) ve).isFocusBlocking()) component.grabFocus();
        } else
          resetInput();
        return;
      }
      setValidInput();
    }
    resetDescription();
    // With no listener list ever created, the input is treated as valid.
    if (!hasVerificator)
      setValidInput();
  }

  /**
   * True only when at least one excluded component has been registered.
   */
  protected boolean doDelayedFocusProcessing() {
    if (excludedComponents != null && excludedComponents.size() > 0) return true;
    return false;
  }

  protected void toggleDelayedFocus() {
    do_delayedFocus = !do_delayedFocus;
  }

  public void propertyChange(java.beans.PropertyChangeEvent evt) {

  }

  /**
   * Registered on the component by setComponent. It repeats the focus-path checks, but passes the
   * incoming event on unchanged and returns after handling a veto instead of rethrowing it; with
   * no listeners the icon is not changed.
   */
  public void vetoableChange(java.beans.PropertyChangeEvent e) throws java.beans.PropertyVetoException {
    if (verificationListeners != null) {
      try {
        for (int i = 0; i < getVerificationListener().size(); i++) {
          getVerificationListener().elementAt(i).verifyInput(component);
        }
      } catch (VetoException ve) {
        resetDescription();
        SwingWindowHandler.showInfo(ve.getMessage(), component);
        if (ve.isBlocking()) {
          setInvalidInput();
          if (ve.isFocusBlocking()) component.grabFocus();
        } else
          resetInput();
        return;
      }
      setValidInput();
    }
    if (propertyListeners != null) {
      try {
        for (int i = 0; i < getPropertyListener().size(); i++) {
          getPropertyListener().elementAt(i).vetoableChange(e);
        }
      } catch (java.beans.PropertyVetoException ve) {
        resetDescription();
        SwingWindowHandler.showInfo(ve.getMessage(), component);
        if (ve instanceof VetoException && ((VetoException) ve).isBlocking()) {
          setInvalidInput();
          if (((VetoException) ve).isFocusBlocking()) component.grabFocus();
        } else
          resetInput();
        return;
      }
      setValidInput();
    }
    resetDescription();
  }

  /**
   * Called for the component and for excluded components; in deferred mode gaining focus on a
   * non-excluded component runs verification, otherwise the description is shown.
   */
  public void focusGained(java.awt.event.FocusEvent e) {
    if (do_delayedFocus) {
      if (!excludedComponent(e.getSource())) doProcessFocusEvent();
    } else
      showDescription();
  }

  private void showDescription() {
    if (descriptionDisplayer != null) {
      for (int i = 0; i < getDescriptionDisplayer().size(); i++) {
        getDescriptionDisplayerAt(i).showDescription(this);
      }
    }
  }

  private void resetDescription() {
    if (descriptionDisplayer != null) {
      for (int i = 0; i < getDescriptionDisplayer().size(); i++) {
        getDescriptionDisplayerAt(i).resetDescription();
      }
    }
  }

  public JComponent getComponent() {
    return component;
  }

  /**
   * getLabel creates the label lazily, which lets constructors call this before anything else
   * exists.
   */
  public void setLabel(String text) {
    getLabel().setText(text);
  }

  public void setLabelHeight(int h) {
    labelheight = h;
  }

  /**
   * Wraps the text in brackets unless it is not valid or already starts with one: "kg" becomes
   * "[kg]", "[kg]" stays as is. The layout is not redone here.
   */
  public void setUnit(String text) {
    if (!valid(text) || text.startsWith("["))
      getUnitLabel().setText(text);
    else
      getUnitLabel().setText("[" + text + "]");
    if (valid(getUnitLabel()))
      getUnitLabel().setToolTipText(getUnitLabel().getText());
    else
      getUnitLabel().setToolTipText(null);
  }

  /**
   * Moves the focus and vetoable-change registrations from the old component to the new one; it
   * does not add the component to the panel, which initialise does.
   */
  public void setComponent(JComponent c) {
    if (component != null) {
      component.removeFocusListener(this);
      component.removeVetoableChangeListener(this);
    }
    component = c;
    if (component != null) {
      component.addFocusListener(this);
      component.addVetoableChangeListener(this);
    }
  }

  protected boolean excludedComponent(Object c) {
    if (excludedComponents == null) return false;
    return excludedComponents().contains(c);
  }

  protected java.util.Vector excludedComponents() {
    return (excludedComponents == null) ? excludedComponents = new java.util.Vector<>() : excludedComponents;
  }

  /**
   * The panel listens to the excluded component's focus so that its focus gain can be recognised
   * and skipped.
   */
  public void addExcludedComponent(JComponent c) {
    excludedComponents().add(c);
    c.addFocusListener(this);
  }

  public void removeExcludedComponent(JComponent c) {
    if (excludedComponents == null) return;
    excludedComponents().remove(c);
    c.removeFocusListener(this);
  }

  /**
   * Without an error icon the caption falls back to the mandatory icon, or to no icon for optional
   * fields.
   */
  protected void setInvalidInput() {
    inputValid = false;
    if (error_icon != null) {
      getLabel().setIcon(error_icon);
      getLabel().revalidate();
    } else if (isMandatory()) {
      getLabel().setIcon(mandatory_icon);
      getLabel().revalidate();
    } else {
      getLabel().setIcon(null);
      getLabel().revalidate();
    }
  }

  protected void setValidInput() {
    inputValid = true;
    if (success_icon != null) {
      getLabel().setIcon(success_icon);
      getLabel().revalidate();
    } else {
      getLabel().setIcon(notmandatory_icon);
      getLabel().revalidate();
    }
  }

  /**
   * Restores the default icon without touching inputValid, so the previous validity result stays
   * readable.
   */
  protected void resetInput() {
    getLabel().setIcon(isMandatory() ? mandatory_icon : notmandatory_icon);
  }

  public boolean isInputValid() {
    return inputValid;
  }

  protected JLabel getLabel() {
    return (label == null) ? label = new JLabel() : label;
  }

  protected JLabel getUnitLabel() {
    return (unit == null) ? unit = new JLabel() : unit;
  }

  /**
   * Strips one leading "[" and one trailing "]", so "[kg]" yields "kg".
   */
  protected String getUnits() {
    String text = getUnitLabel().getText();
    if (text.startsWith("["))
      text = text.substring("[".length());
    if (text.endsWith("]"))
      text = text.substring(0, text.length() - "]".length());
    return text;
  }

  protected boolean isMandatory() {
    return mandatory;
  }

  protected void setMandatory(boolean mandatory) {
    this.mandatory = mandatory;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String d) {
    description = d;
  }

  /**
   * Skips a listener that is already registered, so focusLost forwarding never calls the same
   * listener twice.
   */
  public void addFocusListener(FocusListener l) {
    FocusListener[] fl = super.getFocusListeners();
    for (int i = 0; i < fl.length; i++) {
      if (fl[i] == l) return;
    }
    super.addFocusListener(l);
  }

  /**
   * Also attaches to the component, which therefore must already be set.
   */
  public void addMouseListener(MouseListener l) {
    super.addMouseListener(l);
    getLabel().addMouseListener(l);
    getUnitLabel().addMouseListener(l);
    component.addMouseListener(l);
  }

  public void removeMouseListener(MouseListener l) {
    super.removeMouseListener(l);
    getLabel().removeMouseListener(l);
    getUnitLabel().removeMouseListener(l);
    component.removeMouseListener(l);
  }

  /**
   * Only a right-button click on the panel or its labels, not on the input component, opens the
   * popup, and only when editing is enabled, which is also when the popup exists.
   */
  public void mouseClicked(java.awt.event.MouseEvent e) {
    if (isCapabilityEditable() && e.getSource() != component && e.getButton() == MouseEvent.BUTTON3)
      popup.show(this, 10, 10);
  }

  public void mousePressed(java.awt.event.MouseEvent e) {

  }

  public void mouseReleased(java.awt.event.MouseEvent e) {
  }

  /**
   * Keeps the description visible while the component still has focus.
   */
  public void mouseExited(java.awt.event.MouseEvent e) {
    if (!getComponent().hasFocus()) resetDescription();
  }

  public void mouseEntered(java.awt.event.MouseEvent e) {
    showDescription();
  }

  public double getLabelWidth() {
    return getWidthFromLabel(getLabel());
  }

  /**
   * The given width includes the icon, so the icon and its gap are subtracted: 110 with a 16-pixel
   * icon and a 4-pixel gap sets a text width of 90, the inverse of getLabelWidth.
   */
  public void setLabelWidth(double width) {
    if (getLabel().getIcon() != null) width -= getLabel().getIconTextGap() + getLabel().getIcon().getIconWidth();
    java.awt.Dimension dd = getLabel().getSize();
    dd.width = (int) width;
    getLabel().setSize(dd);
    getLabel().setPreferredSize(dd);
    getLabel().setMaximumSize(dd);
  }

  public double getUnitWidth() {
    return getWidthFromLabel(getUnitLabel());
  }

  /**
   * Same icon adjustment as for the caption, with the result clamped to at least 1 pixel.
   */
  public void setUnitWidth(double width) {
    if (getUnitLabel().getIcon() != null) width -= getUnitLabel().getIconTextGap() + getUnitLabel().getIcon().getIconWidth();
    java.awt.Dimension dd = getUnitLabel().getSize();
    dd.width = (int) width;
    if (dd.width < 1) dd.width = 1;
    getUnitLabel().setSize(dd);
    getUnitLabel().setPreferredSize(getUnitLabel().getSize());
    getUnitLabel().setMaximumSize(getUnitLabel().getSize());
  }

  /**
   * Without unit text the caption absorbs both widths and the unit shrinks to 5: (110, 60) gives a
   * caption width of 170.
   */
  public void setLabelUnitWidth(double lwidth, double uwidth) {
    if (!valid(getUnitLabel().getText())) {
      setLabelWidth(lwidth + uwidth);
      setUnitWidth(5);
      getUnitLabel().setToolTipText(null);
    } else {
      setLabelWidth(lwidth);
      setUnitWidth(uwidth);
    }
  }

  protected boolean hasPopupMenu() {
    if (popup != null) return true;
    return false;
  }

  public boolean isCapabilityEditable() {
    return capabilityEditable;
  }

  /**
   * Enabling rebuilds the popup on every call; disabling drops it.
   */
  public void setCapabilityEditable(boolean capabilityEditable) {
    this.capabilityEditable = capabilityEditable;
    if (this.capabilityEditable) {
      initPopup();
    } else if (popup != null) popup = null;
  }

  /**
   * Without a graphics context the width is estimated at 4 pixels per character, so "Weight" gives
   * 24; otherwise the canonical text is measured and the icon plus gap added. The context is
   * disposed because getGraphics returns a new one.
   */
  protected double getWidthFromLabel(JLabel l) {
    java.awt.Graphics g = getGraphics();
    if (g == null) g = l.getGraphics();
    if (g == null) return l.getText().length() * 4;
    double allwidth = StringSupport.textWidth(g, l.getFont(), au.jalrara.app.util.ParserUtils.canonical(l.getText()));
    g.dispose();
    if (l.getIcon() != null) allwidth += l.getIconTextGap() + l.getIcon().getIconWidth();
    return allwidth;
  }

  public UIComponentAccessor getComponentAccessor() {
    return componentAccessor;
  }

  /**
   * The accessor's createUI result becomes the wrapped component; initialise runs in every case
   * and returns false if no component results.
   */
  public void setComponentAccessor(UIComponentAccessor componentAccessor) {
    this.componentAccessor = componentAccessor;
    if (this.componentAccessor != null)
      // automatically create the intended UI representation
      setComponent(this.componentAccessor.createUI());
    initialise();
  }
}
