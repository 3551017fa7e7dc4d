/*
 * Stand-in for the host's toolbar button: a plain button with an icon, a tool tip and a listener.
 */
package ic.doc.extension;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;

public class LTSAButton extends JButton {

  public LTSAButton(Icon p_icon, String p_tip, ActionListener p_listener) {
    super(p_icon);
    setToolTipText(p_tip);
    addActionListener(p_listener);
  }
}
