/*
 * Base of the boolean expression tree read from XML; makeExpression maps each element name to a
 * node type. Each node keeps only its element and rebuilds its children on every check, so a
 * result reflects the current fluents and session.
 */
package webplugin;

import org.jdom.Element;

abstract class Expression {
    protected Element o_root;
    
    Expression(Element p_xml) {
      o_root = p_xml;
    }
    
    abstract boolean check();
    
    static Expression makeExpression(Element p_xml) {
      if (p_xml == null) return null;
      if (p_xml.getName().equals("expression") || p_xml.getName().equals("conditions")) {
        // Wrapper elements use only their first child; an empty wrapper makes get(0) throw
        // IndexOutOfBoundsException.
        return makeExpression((Element) p_xml.getChildren().get(0));
      }
      if (p_xml.getName().equals("and")) {
        return new And(p_xml);
      }
      if (p_xml.getName().equals("or")) {
        return new Or(p_xml);
      }
      if (p_xml.getName().equals("not")) {
        return new Not(p_xml);
      }
      if (p_xml.getName().equals("holds")) {
        return new Holds(p_xml);
      }
      if (p_xml.getName().equals("equal")) {
        return new Equal(p_xml);
      }
      if (p_xml.getName().equals("notequal")) {
        return new NotEqual(p_xml);
      }
      System.err.println("error - unknown condition type: " + p_xml.getName());
      // The null is skipped by And and treated as true by Action.isValid.
      return null;        
    }    
    
  }
