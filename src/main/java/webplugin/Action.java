package webplugin;

import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

class Action {

  Element o_xml;
  Environment o_env;

  public Action(Element p_elem, Environment p_env) {
    
    o_xml = p_elem;
    o_env = p_env;

  }
  
  /**
   * Valid when there is no element or no "conditions" child, or when the condition type is
   * unknown.
   */
  public boolean isValid() {
    if (o_xml == null) return true;
    Expression x_cond = Expression.makeExpression(o_xml.getChild("conditions"));
    if (x_cond != null) {
      return x_cond.check();
    }
    return true;    
  }

  /**
   * Copies each "data" key/value into the FluentContainer session, where the conditions read, in
   * document order, so a repeated key keeps the last value. The first item missing key or value
   * stops the loop, and items before it stay written.
   */
  public void execute() {
    List x_data = o_xml.getChildren("data");
    Iterator iter = x_data.iterator();
    while (iter.hasNext()) {
      Element x_item = (Element) iter.next();
      Attribute x_key = x_item.getAttribute("key");
      Attribute x_value = x_item.getAttribute("value");
      if (x_key == null) {
        System.err.println("No key value for data.");
        return;
      }
      if (x_value == null) {
        System.err.println("No value for data.");
        return;
      }
      FluentContainer.getInstance().getSession().put(x_key.getValue(), x_value.getValue());
    }
  }
  
  /**
   * Throws if the element is null or has no "name" attribute.
   */
  public String getName() {
    return o_xml.getAttribute("name").getValue();
  }
}
