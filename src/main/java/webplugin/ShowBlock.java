/*
 * Turns an XML block into markup text. getDisplay rewrites a copy of the element and writes out
 * the content of its display child. rewrite copies attributes, text and comments, and turns
 * button, imagebutton, value, link, include and img elements into HTML-like elements. It takes
 * values from the FluentContainer session, the base URL for the role, and included files, which
 * are cached. Each action drawn as a button, image button or link is removed from the enabled set
 * that was passed in, so afterwards the set holds only the actions that were not drawn.
 */
package webplugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Attribute;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * This block provides a mechanism to intercept the output requests that we see
 * for the keys in the session, and to provide them or not, based on the state
 * of the domain as we know it
 */

class ShowBlock {

	// private
	private Element o_elem;
	/**
	 * The same map is given to every block that one Role builds, along with its header and footer.
	 */
	private Map o_session; // session for the window
	/**
	 * Each two-argument rewrite call stores its set here, so the one-argument recursive calls
	 * remove actions from the same set.
	 */
	private Set o_enabled = null;
	private String o_role; // the 'role' this showblock plays
	
	// public
	ShowBlock(Element p_elem, Map p_session){ o_elem = p_elem; o_session = p_session; }
	Expression getExpression() { return Expression.makeExpression(o_elem.getChild("expression")); }

	protected String getDisplay(){
		// The set starts empty, so the removals have nothing to remove and the text output is
		// unchanged.
		return getDisplay(new HashSet());
	}
	
	protected String getDisplay(Set p_enabled) {
		ByteArrayOutputStream x_baos = new ByteArrayOutputStream(1000);
		try {
			Element x_elem = rewrite((Element)o_elem.clone(), p_enabled);
			XMLOutputter x_out = new XMLOutputter();
			// Only the children of the display element are written, without the display tag around
			// them.
			x_out.output(x_elem.getChild("display").getContent(), x_baos);
		} catch(IOException p_ioe){ System.err.println(p_ioe); }
		System.out.println("returning : "+x_baos.toString());
		// If an IOException is caught, whatever was written before the error is returned.
		return x_baos.toString();
	}

	// private
	private Element rewrite(Element p_elem) {
		return rewrite(p_elem, o_enabled);
	}
	
	private Element rewrite(Element p_elem, Set p_enabled){
		o_enabled = p_enabled;
		Element x_new = new Element(p_elem.getName());
		List x_attrs = p_elem.getAttributes();

		// Attributes
		Iterator i = x_attrs.iterator();
		while(i.hasNext()){

			Attribute x_attr = (Attribute)i.next();
			x_new.setAttribute(x_attr.getName(),
					x_attr.getValue());
		}
		// Content

		Iterator contentIt = p_elem.getContent().iterator();
		while(contentIt.hasNext()){

			// Get next content element
			// Copy Text and Comments, rewrite Elements.
			Object x_node = contentIt.next();
			if (x_node instanceof Text){
				x_new.addContent((Text)((Text)x_node).clone());
			} else if (x_node instanceof Comment) {
				x_new.addContent((Comment)((Comment)x_node).clone());
			} else {
				Element x_elem = (Element)x_node;

				if (x_elem.getName().equals("button")) {
					
					Element x_input = new Element("input");
					x_input.setAttribute("type","submit");
					// The full action text becomes the submitted name, while the button label
					// shows only the part lastPart returns.
					x_input.setAttribute("name",x_elem.getText());
					x_input.setAttribute("value",NewWebPlugin.lastPart(x_elem.getText()));
					// The action now has a control, so it is taken out of the enabled set.
					p_enabled.remove(x_elem.getText());
					x_new.addContent(x_input);
					
				} else if (x_elem.getName().equals("imagebutton")) {
					Element x_input = new Element("input");
					x_input.setAttribute("type","image");
					x_input.setAttribute("name",x_elem.getText());
					x_input.setAttribute("value",x_elem.getText());
					x_input.setAttribute("src",x_elem.getAttribute("src").getValue());
					x_input.setAttribute("alt",x_elem.getAttribute("alt").getValue());
					p_enabled.remove(x_elem.getText());
					x_new.addContent(x_input);
					 
				} else if (x_elem.getName().equals("value")) {
						x_new.addContent(getValue(x_elem.getAttribute("name").getValue()));
					} else if (x_elem.getName().equals("link")) {
						Element x_anchor = new Element("a");
						String x_action = x_elem.getChildText("action");
						// For example, action "open" with one data element of key "k" and value
						// "v" gives an href of the base URL followed by "&open=open&k=v".
						String x_act = "&" + x_action + "=" + x_action;
						p_enabled.remove(x_action);

						String x_datastring = "";
						List x_data = x_elem.getChildren("data");
						Iterator j = x_data.iterator();
						while (j.hasNext()) {
							Element x_datum = (Element) j.next();
							String x_key = x_datum.getAttribute("key").getValue();
							String x_val = x_datum.getAttribute("value")
									.getValue();
							x_datastring = x_datastring + "&" + x_key + "="
									+ x_val;
						}
						x_anchor.setAttribute("href", getBaseURL() + x_act
								+ x_datastring);
						Element x_content = x_elem.getChild("content");
						// The link's content child is rewritten with the same enabled set, so
						// buttons inside it are removed from that set too.
						x_anchor.addContent(rewrite(x_content));
						x_new.addContent(x_anchor);

					} else if (x_elem.getName().equals("include")) {
						String x_filename = x_elem.getAttribute("name")
								.getValue();
						Element x_contents = null;
						// The file is read from disk only when the cache gives null for this file
						// name.
						if ((x_contents = (Element)FluentContainer
								.getInstance().checkCache(x_filename)) == null) {
							x_contents = readFile(new File(x_filename));
							FluentContainer.getInstance().updateCache(
									x_filename, x_contents);
						}
						
						// a file that could not be read adds nothing
						if (x_contents != null) x_new.addContent(rewrite(x_contents));
						
					} else if (x_elem.getName().equals("img")) {						
						// with children, the src is built from their rewritten text
						if (x_elem.hasChildren()){
							String x_src_string = "";
							Iterator j = x_elem.getChildren().iterator();
							while(j.hasNext()){
								Element x_el = (Element)j.next();
								// Each child is rewritten and its trimmed text is appended, so
								// children with text "a/" and "b.png" give a src of "a/b.png".
								x_src_string += rewrite(x_el).getTextTrim();
							}
							Element x_img = new Element("img");
							x_img.setAttribute("src", x_src_string);
							x_new.addContent(x_img);
						} else {
							x_new.addContent(rewrite(x_elem));							
						}
					} else {
						x_new.addContent(rewrite(x_elem));
					}
				}
			}
		return x_new;
	}

	private Element readFile(File p_file) {
		SAXBuilder x_in = new SAXBuilder();
		Document x_doc;
		try {
			// Only the root element is kept; any failure while opening or parsing is printed and
			// null is returned.
			x_doc = x_in.build(new FileInputStream(p_file));
			return x_doc.getRootElement();
		} catch (Exception e) {
			System.err.println(e);
		}
		return null;
	}
	
	private String getNumberForAction(String p_action) {
		return "4";		
	}

	private String getValue(String p_key) {
		// Values come from the FluentContainer session, not from the o_session map of this block.
		return (String) FluentContainer.getInstance().getSession().get(p_key);
	}

	// base URL for all links
	private String getBaseURL() {
		// The URL depends on the role last given to setRole.
		return FluentContainer.getInstance().getBaseURL(o_role);
	}

	void setRole(String p_role) {
		o_role = p_role;
	}
}
