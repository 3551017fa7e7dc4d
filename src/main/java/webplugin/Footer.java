/*
 * A ShowBlock that passes its element and session map unchanged to ShowBlock.
 */
package webplugin;

import java.util.Map;

import org.jdom.Element;

class Footer extends ShowBlock {

  Footer(Element p_elem, Map p_session) {
    super(p_elem, p_session);
  }  
}
