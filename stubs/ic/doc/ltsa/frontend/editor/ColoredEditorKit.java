/*
 * Stand-in for the host's colouring editor kit: plain text in the editor's own font, with no
 * colouring.
 */
package ic.doc.ltsa.frontend.editor;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class ColoredEditorKit extends DefaultEditorKit implements ViewFactory {

  public ViewFactory getViewFactory() {
    return this;
  }

  public View create(Element p_elem) {
    return new PlainView(p_elem);
  }
}
