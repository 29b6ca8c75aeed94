/*
 * Attaches listener-based validation to a Swing component, with subclasses supplying getData and
 * setData to read and write its value. focusGained snapshots the value. focusLost and verify then
 * send each registered VetoableChangeListener a PropertyChangeEvent running from that snapshot to
 * the current value, and a veto writes the snapshot back. verify, acting as the component's
 * InputVerifier, also shows a warning and returns false, while focusLost reverts silently.
 */
package au.jalrara.app.ui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Vector;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

/** Adds verification support to an  JComponent.
 *  Both constrained (ie screen interrupt)
 *  and unconstrained (confirmation later) verifications are provided.
 *  Works for focus or specific change type of listeners.
 *
 */
public abstract class VerificationSupport extends InputVerifier implements FocusListener {

 /**
  * Value captured on focus gain. The class never adds itself as a focus listener, so callers must
  * register it, or the rollback value stays null.
  */
 Object oldData=null;
  Vector<VetoableChangeListener> listeners;
  JComponent comp;
  String  property=null;


  public VerificationSupport(JComponent comp, String property) {
  super();
   listeners= new Vector<VetoableChangeListener>();
  this.comp=comp;
  this.property=property;
 // Registers as input verifier only when a component is given; with null, events use this object
 // as their source.
 if (comp!=null) {
  this.comp.setInputVerifier(this);
 }
  }

   public VerificationSupport(JComponent comp) {
  this(comp,null);
  }



 public void focusGained(FocusEvent e) {
 oldData=getData();
 }


 public void focusLost(FocusEvent e) {
 Object newData=getData();
 if (listeners.isEmpty()) return;
 PropertyChangeEvent evt= new PropertyChangeEvent(comp==null?(Object)this:(Object)comp,property,oldData,newData);
 for (int i=0;i<listeners.size();i++) {
  try {
   listeners.elementAt(i).vetoableChange(evt);
  }
  catch (PropertyVetoException pve) {
     // A veto restores the snapshot and skips the remaining listeners.
     setData(oldData);
   break;
  }
 }

 }


 public boolean verify(JComponent input) {
  if (listeners.isEmpty() ) {
    return true;
  } // implicitly true
  Object newData=getData();
  PropertyChangeEvent evt= new PropertyChangeEvent(comp==null?(Object)this:(Object)comp,
  property,oldData,newData);
  for (int i=0;i<listeners.size();i++) {
   try {
    listeners.elementAt(i).vetoableChange(evt);
   }
   catch (PropertyVetoException pve) {
    SwingWindowHandler.showWarn(pve.getMessage(),"Verification Error",comp);
    setData(oldData); //  reverse
    // Returning false makes Swing keep focus in the component.
    return false;
   }
  }
  return true;
 }

 public void addVetoableChangeListener(VetoableChangeListener l) {
  listeners.add(l);
 }

 public void remoeVetoableChangeListener(VetoableChangeListener l) {
  listeners.remove(l);
 }

protected abstract Object getData();

protected abstract void setData(Object data);



}
