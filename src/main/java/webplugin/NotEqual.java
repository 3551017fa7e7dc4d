package webplugin;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * <b>Title:</b>		NotEqual<br>
 * <b>Description:</b>	&quot;Not equal&quot; operation -
 * i.e. the value stored under the key attribute must not be equal to the
 * value supplied as the value attribute.
 * Both attributes must be present.
 * <br>
 * @see Expression
 * 
 */
class NotEqual extends Expression {
	
	/**
	 * Create a &quot;not equal&quot; operation
	 * @param p_xml The XML node to create this from
	 */
	NotEqual(Element p_xml) {
		super(p_xml);
	}
	
	/**
	 * Perform the != operation on the session value for the key and the given value.
	 * @return True if the values differ, or if they can't be compared.
	 */
	boolean check() {
		Attribute x_key = o_root.getAttribute("key");
		if (x_key == null) {
			System.err.println("No key specified in not-equal condition.");
			return true;
		}
		Attribute x_value = o_root.getAttribute("value");
		if (x_value == null) {
			System.err.println("No value specified in not-equal condition.");
			return true;
		}
		//lhs is what's in the hashmap for the key, rhs is the value to check against
		String x_lhs = (String)FluentContainer.getInstance().getSession().get(x_key.getValue());
		String x_rhs = x_value.getValue();
		//can't compare
		if (x_lhs == null) {
			return true;
		}
		return !x_lhs.equals(x_rhs);
	}
}
