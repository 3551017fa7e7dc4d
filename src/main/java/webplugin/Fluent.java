/*
 * A named on/off state driven by events: update sets it true for an initiating event, sets it
 * false for a terminating one and ignores all others. The state starts false, and an event that
 * appears in both sets only activates.
 */
package webplugin;

import ic.doc.ltsa.lts.ltl.PredicateDefinition;

import java.util.Set;

class Fluent {

  private String o_name;
  private Set o_activates;
  private Set o_terminates;
  private boolean o_state;
  
  Fluent(String p_name, Set p_activates, Set p_terminates) {
    o_name = p_name;
    o_activates = p_activates;
    o_terminates = p_terminates;
  }
  
  /**
   * Takes the name and both action sets from an LTSA predicate definition instead of a FluentDec.
   */
  Fluent(PredicateDefinition p_pd) {
    o_name = p_pd.getName();
    o_activates = p_pd.getInitiatingActions();
    o_terminates = p_pd.getTerminatingActions();
  }
  
  String getName() {
    return o_name;
  }
  
  void update(String p_event) {
    if (o_activates.contains(p_event)) {
      System.out.println("activating fluent " + o_name);
      o_state = true;
    }
    else if (o_terminates.contains(p_event)) {
      System.out.println("terminating fluent " + o_name);
      o_state = false;
    }
  }
  
  boolean holds() {
    return o_state;
  }
}
