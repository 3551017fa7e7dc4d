/*
 * Checks that XMLWindow returns the text it was given and that its first child asks for 500 by 400
 * pixels.
 */
package webplugin;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;

import org.junit.Test;

public class XMLWindowTest {

  @Test
  public void panelHoldsXmlText() {
    XMLWindow x_window = new XMLWindow();
    x_window.setText("<spec/>");
    assertEquals("<spec/>", x_window.getText());
    assertEquals(new Dimension(500, 400), x_window.getComponent(0).getPreferredSize());
  }
}
