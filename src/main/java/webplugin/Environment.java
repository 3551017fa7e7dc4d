/*
 * Loads an action-set XML file and serves its roles, its named actions and a string key/value
 * store. The constructor gathers every role's possibleaction texts into one list and indexes each
 * action element by its name attribute. getAction wraps an indexed element in an AAction bound to
 * this object, so that action's conditions read through get and its data items write through put.
 * getActionsForRole scans the parsed document again on every call.
 */
package webplugin;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

class Environment {

  private Document o_doc;
  private List o_useractions = new ArrayList();
  private Map o_actions = new HashMap();
  private Map o_data = new HashMap();
  
  public Environment(String p_filename) {
    this(new File(p_filename));    
  }
  
  public Environment(File p_file) {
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
    
    Element x_actionset = o_doc.getRootElement();
    Iterator roleIter = x_actionset.getChildren("role").iterator();
    while (roleIter.hasNext()) {
      Element x_role = (Element) roleIter.next();
      Iterator possibleIter = x_role.getChildren("possibleaction").iterator();
      while (possibleIter.hasNext()) {        
        // Texts from all roles share one list in document order with duplicates kept, so this list
        // does not tell roles apart.
        o_useractions.add(((Element) possibleIter.next()).getText());
      }
    }
    Iterator actionIter = x_actionset.getChildren("action").iterator();
    while (actionIter.hasNext()) {
      Element x_action = (Element) actionIter.next();
      // A later action with the same name replaces the earlier one in the index.
      o_actions.put(x_action.getAttribute("name").getValue(), x_action);
    }
    
  }
  
  /**
   * Stops at the first role whose name matches, then returns its possibleaction texts in document
   * order, or an empty list when no role matches.
   */
  public List getActionsForRole(String p_role) {
    
    Element x_actionset = o_doc.getRootElement();
    Element x_role = null;
    Iterator roleIter = x_actionset.getChildren("role").iterator();
    while (roleIter.hasNext()) {
      x_role = (Element) roleIter.next();
      if (x_role.getAttribute("name").getValue().equals(p_role)) {
        break;
      }
      // Resetting here means that finishing the loop without a match leaves null rather than the
      // last role seen.
      x_role = null;
    }
    List x_actionlist = new ArrayList();
    if (x_role == null) {
      return x_actionlist;
    }
    Iterator actionIter = x_role.getChildren("possibleaction").iterator();
    while (actionIter.hasNext()) {
      String x_action = ((Element) actionIter.next()).getText();
      System.err.println("adding " + x_action + " to role list");
      x_actionlist.add(x_action);
    }
    
    return x_actionlist;
  }
  
  public List getUserActions() {
    // The internal list itself is returned, so changes made by a caller show up in later calls.
    return o_useractions;
  }
  
  public void put(String p_name, String p_value) {
    o_data.put(p_name, p_value);
  }
  
  public String get(String p_name) {
    return (String) o_data.get(p_name);
  }
  
  public Set getDataKeys() {
    // A HashMap key set is a live view: later puts appear in it, and removing a key from it
    // removes that data entry.
    return o_data.keySet();
  }
  
  /**
   * Always a new AAction, whose conditions read and whose data writes go to this store. An unknown
   * name wraps null, and its isValid returns true.
   */
  public AAction getAction(String p_action) {
    return new AAction((Element) o_actions.get(p_action), this);
  }
  
}
