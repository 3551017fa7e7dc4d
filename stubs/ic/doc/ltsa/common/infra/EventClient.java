/*
 * Stand-in for the host's listener of animator events.
 */
package ic.doc.ltsa.common.infra;

public interface EventClient {

  void ltsAction(LTSEvent p_event);
}
