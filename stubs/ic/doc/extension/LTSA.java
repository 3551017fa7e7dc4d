/*
 * Stand-in for the host's interface to a plug-in: the calls the plug-in makes of its host.
 */
package ic.doc.extension;

import java.util.Set;

public interface LTSA {

  IAnimator getAnimator();

  void outln(String p_str);

  String getCurrentDirectory();

  /**
   * @return a Set of PredicateDefinition, the fluents the host's model defines
   */
  Set getAllFluentDefinitions();
}
