/*
 * Stand-in for the host's animator interface. Bit i of a BitSet is set when action i of
 * getMenuNames() is enabled; slot 0 of the menu names is no action.
 */
package ic.doc.extension;

import java.util.BitSet;

public interface IAnimator {

  BitSet initialise(Object p_menu);

  String[] getMenuNames();

  boolean isError();

  BitSet menuStep(int p_action);
}
