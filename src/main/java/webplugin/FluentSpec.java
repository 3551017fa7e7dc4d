/*
 * Parses a fluent specification from an XML string or file and turns its top-level role and action
 * elements into Role and Action objects. getRoles and getActions build new objects on every call.
 * getRole and getAction search such a fresh list for the first name match, so separate calls never
 * return the same instance. MainProgram passes these lists to FluentContainer and uses getRole to
 * choose the role whose blocks it prints.
 */
package webplugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

class FluentSpec {
  
  private Document o_doc;

  FluentSpec(String p_str) {
    SAXBuilder x_in = new SAXBuilder();    
    try {
      // no resolution of external entities
      x_in.setFeature("http://xml.org/sax/features/external-general-entities", false);
      x_in.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      o_doc = x_in.build(new StringReader(p_str));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  FluentSpec(File p_file) {
    SAXBuilder x_in = new SAXBuilder();    
    try {
      // no resolution of external entities
      x_in.setFeature("http://xml.org/sax/features/external-general-entities", false);
      x_in.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      o_doc = x_in.build(new FileInputStream(p_file));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  List getRoles() {
    List x_roles = new ArrayList();
    Element x_spec = o_doc.getRootElement();
    Iterator roleIter = x_spec.getChildren("role").iterator();
    while (roleIter.hasNext()) {
      // Roles are listed in document order.
      x_roles.add(new Role((Element) roleIter.next()));
    }
    return x_roles;
  }
    
  Role getRole(String p_name) {
    List x_roles = getRoles();
    Iterator roleIter = x_roles.iterator();
    Role x_role;
    while (roleIter.hasNext()) {
      x_role = (Role) roleIter.next();
      // The first role in document order whose getName equals the argument is returned.
      if (x_role.getName().equals(p_name)) {
        return x_role;
      }
    }
    return null;
  }
  
  List getActions() {
    List x_actions = new ArrayList();
    Element x_spec = o_doc.getRootElement();
    Iterator actionIter = x_spec.getChildren("action").iterator();
    while (actionIter.hasNext()) {
      // Each action gets a null Environment; Action's isValid and execute work through Expression
      // and the FluentContainer session.
      x_actions.add(new Action((Element) actionIter.next(), null));
    }
    return x_actions;
  }

  Action getAction(String p_act) {
    List x_actions = getActions();
    Action x_action;
    Iterator actionIter = x_actions.iterator();
    while (actionIter.hasNext()) {
      x_action = (Action) actionIter.next();
      if (x_action.getName().equals(p_act)) {
        return x_action;
      }
    }      
    return null;
  }
    
}
