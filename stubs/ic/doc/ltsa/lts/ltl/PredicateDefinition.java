/*
 * Stand-in for the host's fluent definition: a name and the action names that initiate and
 * terminate it.
 */
package ic.doc.ltsa.lts.ltl;

import java.util.Set;

public class PredicateDefinition {

  private String o_name;
  private Set o_initiating;
  private Set o_terminating;

  public PredicateDefinition(String p_name, Set p_initiating, Set p_terminating) {
    o_name = p_name;
    o_initiating = p_initiating;
    o_terminating = p_terminating;
  }

  public String getName() {
    return o_name;
  }

  public Set getInitiatingActions() {
    return o_initiating;
  }

  public Set getTerminatingActions() {
    return o_terminating;
  }
}
