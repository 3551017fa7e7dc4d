/*
 * Wraps a fluent declaration element and turns it into a Fluent. The name attribute gives the
 * name, and the text of each child of the initiates and terminates elements gives the actions that
 * switch it on and off. The sets are rebuilt on every call, so each newInstance returns an
 * independent Fluent that starts false.
 */
package webplugin;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

class FluentDec {
  
  private Element o_elem;
  
  FluentDec(Element p_elem) {
    o_elem = p_elem;
  }
  
  String getName() {
    return o_elem.getAttribute("name").getValue();
  }
  
  Set getInitiatingActions() {
    List x_actions = o_elem.getChild("initiates").getChildren();
    Set x_inits = new HashSet();
    Iterator iter = x_actions.iterator();
    while (iter.hasNext()) {
      x_inits.add(((Element) iter.next()).getText());
    }
    return x_inits;
  }
  
  Set getTerminatingActions() {
    List x_actions = o_elem.getChild("terminates").getChildren();
    Set x_terms = new HashSet();
    Iterator iter = x_actions.iterator();
    while (iter.hasNext()) {
      x_terms.add(((Element) iter.next()).getText());
    }
    return x_terms;    
  }
  
  
  Fluent newInstance() {
    return new Fluent(getName(), getInitiatingActions(), getTerminatingActions());
  }
  
}
