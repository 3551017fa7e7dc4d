package webplugin;

import java.awt.Dimension;

import javax.swing.JEditorPane;
import javax.swing.JPanel;

/**
 * Simple swing panel that contains the text of the XML file.
 */

class XMLWindow extends JPanel{

    // instance variables 'n stuff
    private JEditorPane o_text;

    XMLWindow(){
        super();
        o_text = new JEditorPane();
        // 500 by 400 pixels. The panel's default flow layout keeps the preferred size.
        o_text.setPreferredSize(new Dimension(500, 400));
		add(o_text);
    }

    public String getText() { return o_text.getText(); }
    public void setText(String p_text){ o_text.setText(p_text); }
}
