/*
 * Checks, times and runs one action element against an Environment's key/value data. isValid
 * builds a condition tree from the first conditions child and evaluates it on each call. getTime
 * reads an optional time child, and execute copies data items into the environment, where later
 * condition checks can see them. The condition classes are inner classes, so each one reads the
 * enclosing action's o_env and builds its children through makeCondition.
 */
package webplugin;

import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

class AAction {
  
  /**
   * Null when Environment.getAction was given an unknown name; each public method then returns its
   * neutral result: valid, time 0, or no writes.
   */
  Element o_xml;
  Environment o_env;

  public AAction(Element p_elem, Environment p_env) {
    
    o_xml = p_elem;
    o_env = p_env;
    
  }
  
  public boolean isValid() {
    if (o_xml == null) return true;
    // getChild takes only the first conditions element; with none, makeCondition returns null and
    // the action counts as valid.
    Condition x_cond = makeCondition(o_xml.getChild("conditions"));
    if (x_cond != null) {
      return x_cond.check();
    }
    return true;    
  }

  public int getTime() {
    if (o_xml == null) return 0;
    Element x_time = o_xml.getChild("time");
    if (x_time != null) {
      // The text must be a bare integer: "12" gives 12, while surrounding whitespace or non-digits
      // make parseInt throw NumberFormatException.
      return Integer.parseInt(x_time.getText());
    }
    else {
      return 0;
    }
    
  }
  
  public void execute() {
    if (o_xml == null) return;
    List x_data = o_xml.getChildren("data");
    Iterator iter = x_data.iterator();
    while (iter.hasNext()) {
      Element x_item = (Element) iter.next();
      Attribute x_key = x_item.getAttribute("key");
      Attribute x_value = x_item.getAttribute("value");
      if (x_key == null) {
        System.err.println("No key value for data.");
        // Returning here keeps the items already written and skips all later ones, including valid
        // ones.
        return;
      }
      if (x_value == null) {
        System.err.println("No value for data.");
        return;
      }
      // Environment.put overwrites, so a key repeated across items keeps the last value.
      o_env.put(x_key.getValue(), x_value.getValue());
    }
    
  }
    
  Condition makeCondition(Element p_xml) {
    if (p_xml == null) return null;
    if (p_xml.getName().equals("conditions")) {
      // Only the wrapper's first child is used; an empty wrapper makes get(0) throw
      // IndexOutOfBoundsException.
      return makeCondition((Element) p_xml.getChildren().get(0));
    }
    if (p_xml.getName().equals("and")) {
      return new And(p_xml);
    }
    if (p_xml.getName().equals("or")) {
      return new Or(p_xml);
    }
    if (p_xml.getName().equals("equal")) {
      return new Equal(p_xml);
    }
    if (p_xml.getName().equals("notequal")) {
      return new NotEqual(p_xml);
    }
    System.err.println("error - unknown condition type: " + p_xml.getName());
    // The null is skipped by And and Or and treated as satisfied by isValid.
    return null;        
  }
  
  abstract class Condition {
    protected Element o_root;
    
    Condition(Element p_xml) {
      o_root = p_xml;
    }
    
    abstract boolean check();
  }

  class Equal extends Condition {
    Equal(Element p_xml) {
      super(p_xml);
    }
    boolean check() {
      
      Attribute x_key = o_root.getAttribute("key");
      if (x_key == null) {
        System.err.println("No key specified in equal condition.");
        // A malformed equal element counts as satisfied.
        return true;
      }
      Attribute x_value = o_root.getAttribute("value");
      if (x_value == null) {
        System.err.println("No value specified in equal condition.");
        return true;
      }
      String x_lhs = (String) o_env.get(x_key.getValue());
      String x_rhs = x_value.getValue();
      // A key with no stored data fails the equality.
      if (x_lhs == null) {
        return false;
      }
      return x_lhs.equals(x_rhs);
    }

  }

  class NotEqual extends Condition {
    NotEqual(Element p_xml) {
      super(p_xml);
    }
    boolean check() {
      
      Attribute x_key = o_root.getAttribute("key");
      if (x_key == null) {
        System.err.println("No key specified in not-equal condition.");
        return true;
      }
      Attribute x_value = o_root.getAttribute("value");
      if (x_value == null) {
        System.err.println("No value specified in not-equal condition.");
        return true;
      }

      String x_lhs = (String) o_env.get(x_key.getValue());
      String x_rhs = x_value.getValue();
      if (x_lhs == null) {
        // An unset key counts as different from any value.
        return true;
      }
      return !x_lhs.equals(x_rhs);
    }
    
  }

  class And extends Condition {
    
    And(Element p_xml) {
      super(p_xml);
    }

    boolean check() {
      // Starting at true makes an empty and hold; &= still evaluates every child after a false, so
      // every child's messages are printed.
      boolean x_result = true;
      Iterator iter = o_root.getChildren().iterator();
      while (iter.hasNext()) {
        Condition x_cond = makeCondition((Element) iter.next());
        if (x_cond != null) {
          x_result &= x_cond.check();
        }
      }
      return x_result;
    }
    
  }
  
  class Or extends Condition {
    Or(Element p_xml) {
      super(p_xml);
    }
    boolean check() {
      // Starting at false makes an empty or fail; |= keeps checking the remaining children after
      // one is true.
      boolean x_result = false;
      Iterator iter = o_root.getChildren().iterator();
      while (iter.hasNext()) {
        Condition x_cond = makeCondition((Element) iter.next());
        if (x_cond != null) {
          x_result |= x_cond.check();
        }
      }
      return x_result;
    }
  }
  
  
}
