package webplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/*
 *  This is a class that represents a interface definition block for the
 *  web plugin. It basically is just an object given to it as a JDOM Element
 *  that then abstracts out each of the inner blocks, and provide easy
 *  interfaces to them.
 */

class Role {

    private Element o_elem;
    private Map o_session;

    Role(Element p_elem){
        o_elem = p_elem;
        // One session map per Role, shared by every ShowBlock, Header and Footer this Role
        // creates, so they all see the same window state.
        o_session = new HashMap();
    }

    String getName() { return o_elem.getAttribute("name").getValue(); }

    /**
     * Returns the text of each action inside the controlled child, in document order, or an empty
     * list when there are none.
     */
    List getControlledActions(){
        if (o_elem.getChild("controlled") == null) return new ArrayList();
        List x_actions = o_elem.getChild("controlled").getChildren("action");
        List x_names = new ArrayList();
        Iterator i = x_actions.iterator();
        while(i.hasNext()){
            x_names.add(((Element)i.next()).getText());
        }
        return x_names;
    }

    List getFluentDecs(){
        List x_elems = o_elem.getChildren("fluent");
        List x_fds = new ArrayList();
        Iterator i = x_elems.iterator();
        while(i.hasNext()){
            x_fds.add(new FluentDec((Element)i.next()));
        }
        return x_fds;
    }

    List getShowBlocks(){
        List x_elems = o_elem.getChildren("showwhen");
        List x_blocks = new ArrayList();
	    Iterator i = x_elems.iterator();
	    while(i.hasNext()){
            x_blocks.add(new ShowBlock((Element)i.next(), o_session));
	    }
        return x_blocks;
    }

    /**
     * Returns null when there is no header child. Each call builds a new Header on the shared
     * session.
     */
    Header getHeader(){
    	if(o_elem.getChild("header")!=null)
    		return new Header(o_elem.getChild("header"), o_session);
    	else
    		return null;
    }
    Footer getFooter(){
    	if(o_elem.getChild("footer")!=null)
    		return new Footer(o_elem.getChild("footer"), o_session);
    	else
    		return null;
    }
}
