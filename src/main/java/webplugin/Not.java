package webplugin;

import org.jdom.Element;

/**
 * <b>Title:</b>		Not<br>
 * <b>Description:</b>	Unary ! operation on a condition.<br>
 * @see Expression
 * 
 */
class Not extends Expression {
	
	/**
	 * Create a ! operation
	 * @param p_xml The XML node to create the ! operation..
	 * The ! operation uses its first child Expression
	 */
	Not(Element p_xml) {
		super(p_xml);
	}
	
	/**
	 * Perform the ! operation, by checking the first child Expression and getting the NOT result back.
	 * @return The NOT of the first child's result
	 */
	boolean check() {
		return !Expression.makeExpression((Element)o_root.getChildren().get(0)).check();
	}
}
