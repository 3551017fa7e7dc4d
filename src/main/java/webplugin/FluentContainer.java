/*
 * Process-wide registry reached through getInstance. It holds roles, live fluents, actions, the
 * controlled actions, a general cache and the session map that Action.execute writes and Equal
 * reads. Adding a role creates fresh fluents from its declarations; update passes an event to
 * every fluent, and Holds reads the result through getFluent. Name lookups scan hash sets, so when
 * names repeat, which entry comes back is not fixed.
 */
package webplugin;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class FluentContainer {
  
  private static final int s_port = 1235;
  
  /**
   * Created when the class loads; the private constructor makes this the only instance.
   */
  private static FluentContainer s_instance = new FluentContainer();  
  private Set o_fluents = new HashSet();
  private Set o_actions = new HashSet();
  private Set o_roles = new HashSet();
  private Set o_controlled = new HashSet();
  private Map o_cache = new HashMap();
  private Map o_session = new HashMap();
  
  private FluentContainer() {}
  
  public static FluentContainer getInstance() {
    return s_instance;
  }
  
  Map getSession() {
    return o_session;
  }
  
  void add(Role p_role) {
    o_roles.add(p_role);
    List x_fluentdecs = p_role.getFluentDecs();
    Iterator fluentIter = x_fluentdecs.iterator();
    while (fluentIter.hasNext()) {
      // Fluent keeps identity equality, so adding the same role twice adds a second fluent under
      // each name instead of replacing the first.
      o_fluents.add(((FluentDec) fluentIter.next()).newInstance());
    }
    List x_acts = p_role.getControlledActions();
    Iterator actionIter = x_acts.iterator();
    while (actionIter.hasNext()) {
      o_controlled.add(actionIter.next());
    }
  }
  
  Role getRole(String p_name) {
    Iterator roleIter = o_roles.iterator();
    Role x_role;
    while (roleIter.hasNext()) {
      x_role = (Role) roleIter.next();
      if (x_role.getName().equals(p_name)) {
        return x_role;
      }
    }
    return null;
  }
  
  Set getRoles() {
    return o_roles;
  }
  
  void add(Fluent p_fl) {
    o_fluents.add(p_fl);
  }
  
  void removeAllFluents() {
    o_fluents.clear();
  }
  
  void add(Action p_act) {
    System.out.println("Adding action to fluentcontainer : " + p_act.getName());
    o_actions.add(p_act);
  }
  
  void removeAllActions() {
    o_actions.clear();
  }
  
  void removeAllRoles() {
    o_roles.clear();
  }
  
  void clearSession() {
    o_session.clear();
  }
  
  Fluent getFluent(String p_name) {
    Iterator fluentIter = o_fluents.iterator();
    Fluent x_fluent;
    while (fluentIter.hasNext()) {
      x_fluent = (Fluent) fluentIter.next();
      if (x_fluent.getName().equals(p_name)) {
        return x_fluent;
      }
    }
    return null;
  }
  
  Action getAction(String p_act) {
    Action x_action;
    Iterator actionIter = o_actions.iterator();
    while (actionIter.hasNext()) {
      x_action = (Action) actionIter.next();
      if (x_action.getName().equals(p_act)) {
        System.out.println("Retrieving action from fluentcontainer : " + p_act);
        return x_action;
      }
    }
    return null;
  }
  
  Set getAllControlledActions() {
    return o_controlled;
  }
  
  void update(String p_event) {
    Iterator fluentIter = o_fluents.iterator();
    // Each fluent receives each event; a fluent whose sets lack the event keeps its state.
    while (fluentIter.hasNext()) {
      ((Fluent) fluentIter.next()).update(p_event);
    }
  }
  
  Object checkCache(Object p_key) {
    return o_cache.get(p_key);
  }
  
  void updateCache(Object p_key, Object p_val) {
    o_cache.put(p_key, p_val);
  }
  
  String getBaseURL(String p_role) {
    try {
      // For role user this gives the local host's IP address, port 1235 and the query role=user;
      // the role text is appended without encoding, and a failed host lookup returns an empty
      // string.
      return "http://" + InetAddress.getLocalHost().getHostAddress() + ":" + s_port + "?role=" + p_role;      
    }
    catch (Exception p_e) {
      System.err.println(p_e);
      return "";
    }
  }
    
}
