/*
 * True only when a fluent registered in FluentContainer under this element's trimmed text
 * currently holds; an unknown name gives false.
 */
package webplugin;

import org.jdom.Element;

class Holds extends Expression {
    Holds(Element p_xml) {
      super(p_xml);
    }
    boolean check() {
      Fluent x_fluent = FluentContainer.getInstance().getFluent(o_root.getText().trim());
      if (x_fluent != null) {
        if (x_fluent.holds()) {
          return true;
        }
      }
      return false;
    }
  }
