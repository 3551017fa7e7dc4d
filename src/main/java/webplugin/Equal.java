/*
 * Compares the value stored under the key attribute with the value attribute, using the session
 * map of the FluentContainer singleton, which Action.execute fills. An unset key fails the
 * comparison, and a missing attribute is logged and counts as satisfied.
 */
package webplugin;

import org.jdom.Attribute;
import org.jdom.Element;

class Equal extends Expression {
    Equal(Element p_xml) {
      super(p_xml);
    }
    boolean check() {
      
      Attribute x_key = o_root.getAttribute("key");
      if (x_key == null) {
        System.err.println("No key specified in equal condition.");
        return true;
      }
      Attribute x_value = o_root.getAttribute("value");
      if (x_value == null) {
        System.err.println("No value specified in equal condition.");
        return true;
      }
      String x_lhs = (String) FluentContainer.getInstance().getSession().get(x_key.getValue());
      String x_rhs = x_value.getValue();
      if (x_lhs == null) {
        return false;
      }
      return x_lhs.equals(x_rhs);
    }

  }
