/*
 * Stand-in for the host's plug-in base class: it only keeps the host that loads the plug-in.
 */
package ic.doc.extension;

public abstract class LTSAPlugin {

  private LTSA o_ltsa;

  public LTSAPlugin() {
  }

  public LTSAPlugin(LTSA p_ltsa) {
    o_ltsa = p_ltsa;
  }

  public LTSA getLTSA() {
    return o_ltsa;
  }
}
