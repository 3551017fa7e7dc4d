package webplugin;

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

  
  public void execute() {
    
  }
  
  /**
   * Throws if the element is null or has no "name" attribute.
   */
  public String getName() {
    return o_xml.getAttribute("name").getValue();
  }
}
