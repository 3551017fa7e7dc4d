/*
 * Holds when every child built by Expression.makeExpression holds; children that build to null are
 * skipped, and no children gives true.
 */
package webplugin;

import java.util.Iterator;

import org.jdom.Element;

class And extends Expression {
    
    And(Element p_xml) {
      super(p_xml);
    }

    boolean check() {
      boolean x_result = true;
      Iterator iter = o_root.getChildren().iterator();
      while (iter.hasNext()) {
        Expression x_expr = makeExpression((Element) iter.next());
        if (x_expr != null) {
          x_result &= x_expr.check();
        }
      }
      return x_result;
    }
    
  }
