package au.jalrara.app.ui;

import au.jalrara.app.exceptions.VetoException;

import java.beans.VetoableChangeListener;

/** This interface provides validation events for text
 * input.
 *
 */

public   interface VerificationListener extends VetoableChangeListener {

/** Verify the text.
 * This function verifies the text passed to it and returns an integer.
 * The exact meaning of the value is defined by the particular validator
 * being used.
 */
   int verifyInput(Object text) throws VetoException;

}
