package webplugin;

import java.util.Iterator;

import org.jdom.Element;

/**
 * <b>Title:</b>		Or<br>
 * <b>Description:</b>	An OR operation on conditions.<br>
 * @see Expression
 * 
 */
class Or extends Expression {
	/**
	 * Create an OR operation
	 * @param p_xml The XML node to create the OR operation..
	 * The OR operation will contain two or more Expressions
	 */
	Or(Element p_xml) {
		super(p_xml);
	}
	
	/**
	 * Perform the OR operation, by checking the child Expressions and getting the OR of the results.
	 * @return The OR of all the results
	 */
	boolean check() {
		boolean x_result = false;
		Iterator i = o_root.getChildren().iterator();
		while (i.hasNext()) {
			Expression x_expr = Expression.makeExpression((Element)i.next());
			if (x_expr != null) {
				x_result |= x_expr.check();
			}
		}
		return x_result;
	}

}
