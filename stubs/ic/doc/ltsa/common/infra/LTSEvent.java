/*
 * Stand-in for the host's animator event: the name of the action taken.
 */
package ic.doc.ltsa.common.infra;

public class LTSEvent {

  public String name;

  public LTSEvent(String p_name) {
    name = p_name;
  }
}
