/*
 * Tests the rule pieces directly against the shared FluentContainer, which each test empties
 * first. It covers Expression trees built from XML elements, Fluent state changes, an Action's
 * conditions and data, and the HTML that ShowBlock and Header write from a display element. The
 * check helper parses a string with JDOM and evaluates the expression made from its root, and set
 * turns space-separated words into a set of action names.
 */
package webplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the show-when blocks and the spec's actions rest on.
 */
public class RulesTest {

  private FluentContainer o_cont = FluentContainer.getInstance();

  @Before
  public void reset() {
    o_cont.removeAllFluents();
    o_cont.removeAllActions();
    o_cont.removeAllRoles();
    o_cont.clearSession();
  }

  private static Element xml(String p_xml) throws Exception {
    return new SAXBuilder().build(new StringReader(p_xml)).getRootElement();
  }

  private static boolean check(String p_xml) throws Exception {
    return Expression.makeExpression(xml(p_xml)).check();
  }

  /**
   * Splits on single spaces, so "a b" gives {a, b}.
   */
  private static Set set(String p_words) {
    return new HashSet(Arrays.asList(p_words.split(" ")));
  }

  @Test
  public void expressionNodes() throws Exception {
    // On starts with a and Off with c, and both end with b. After update("a") On holds and Off
    // does not.
    o_cont.add(new Fluent("On", set("a"), set("b")));
    o_cont.add(new Fluent("Off", set("c"), set("b")));
    o_cont.update("a");
    o_cont.getSession().put("k", "v");

    // The expression root with On and Off checks true although Off does not hold, and the padded
    // name " On " still matches.
    assertTrue(check("<expression><holds> On </holds><holds>Off</holds></expression>"));
    assertFalse(check("<holds>Off</holds>"));
    // A fluent name that was never added does not hold.
    assertFalse(check("<holds>Unknown</holds>"));
    assertTrue(check("<not><holds>Off</holds></not>"));
    assertTrue(check("<and><holds>On</holds><equal key='k' value='v'/></and>"));
    assertFalse(check("<and><holds>On</holds><holds>Off</holds></and>"));
    assertTrue(check("<or><holds>Off</holds><notequal key='k' value='w'/></or>"));
    assertFalse(check("<or><holds>Off</holds><notequal key='k' value='v'/></or>"));

    // an unknown element gives null, and and/or skip it
    assertNull(Expression.makeExpression(xml("<foo/>")));
    // An and whose only child is skipped is true, and an or left with only false children is
    // false.
    assertTrue(check("<and><foo/></and>"));
    assertFalse(check("<or><foo/><holds>Off</holds></or>"));

    // a missing attribute passes; a key absent from the session is never equal
    assertTrue(check("<equal value='x'/>"));
    assertTrue(check("<equal key='k'/>"));
    assertTrue(check("<notequal key='k'/>"));
    assertFalse(check("<equal key='absent' value='v'/>"));
    assertTrue(check("<notequal key='absent' value='v'/>"));
  }

  @Test
  public void fluentActivationWinsAndOtherEventsKeepState() {
    // F starts and ends on a, so when one event does both, starting wins and F holds.
    Fluent x_fluent = new Fluent("F", set("a"), set("a b"));
    assertFalse(x_fluent.holds());
    x_fluent.update("a");
    assertTrue(x_fluent.holds());
    // An event in neither set, c, leaves the state as it was, whether held or not.
    x_fluent.update("c");
    assertTrue(x_fluent.holds());
    x_fluent.update("b");
    assertFalse(x_fluent.holds());
    x_fluent.update("c");
    assertFalse(x_fluent.holds());
  }

  @Test
  public void specActionDataAndConditionsUseTheSession() throws Exception {
    // The data elements are applied in order, so k is written 1 and then 2.
    Action x_act = new Action(xml("<action name='go'>"
        + "<conditions><notequal key='k' value='2'/></conditions>"
        + "<data key='k' value='1'/><data key='k' value='2'/><data key='m'/><data key='n' value='3'/>"
        + "</action>"), null);
    assertTrue(x_act.isValid());
    x_act.execute();
    // The later value for k wins, and it makes the notequal condition fail, so the action is no
    // longer valid after running.
    assertEquals("2", o_cont.getSession().get("k"));
    assertFalse(o_cont.getSession().containsKey("n"));
    assertFalse(x_act.isValid());
  }

  @Test
  public void showBlockRewritesDisplayAndTakesShownActions() throws Exception {
    o_cont.getSession().put("who", "Bob");
    o_cont.getSession().put("pic", "a.png");
    ShowBlock x_sb = new ShowBlock(xml("<showwhen><display>"
        + "<button>shop.buy</button>"
        + "<imagebutton src='b.gif' alt='Go'>go</imagebutton>"
        + "<p>Hi <value name='who'/></p>"
        + "<link><action>next</action><data key='a' value='1'/><data key='b' value='2'/>"
        + "<content>More <value name='who'/></content></link>"
        + "<img><part>img/</part><part><value name='pic'/></part></img>"
        + "</display></showwhen>"), new HashMap());
    x_sb.setRole("user");
    Set x_enabled = set("shop.buy go next stay");
    String x_out = x_sb.getDisplay(x_enabled);
    // A button's label is the part of its name after the dot, so shop.buy shows "buy".
    assertTrue(x_out.contains("<input type=\"submit\" name=\"shop.buy\" value=\"buy\" />"));
    assertTrue(x_out.contains(
        "<input type=\"image\" name=\"go\" value=\"go\" src=\"b.gif\" alt=\"Go\" />"));
    assertTrue(x_out.contains("<p>Hi Bob</p>"));
    // The link points at port 1235 with the role, the action as name=value and each data pair,
    // joined by escaped ampersands, and keeps its content element inside the anchor.
    assertTrue(x_out.contains(
        ":1235?role=user&amp;next=next&amp;a=1&amp;b=2\"><content>More Bob</content></a>"));
    // The image parts are joined into src, with value elements filled in from the session.
    assertTrue(x_out.contains("<img src=\"img/a.png\" />"));
    // getDisplay removes from the enabled set each action the block shows, leaving only stay.
    assertEquals(Collections.singleton("stay"), x_enabled);

    // a header is written with no enabled set
    Header x_header = new Header(xml("<header><display><button>shop.buy</button></display></header>"),
        new HashMap());
    assertEquals("<input type=\"submit\" name=\"shop.buy\" value=\"buy\" />", x_header.getDisplay());
  }

  @Test
  public void includeIsReadOnceThenCached() throws Exception {
    File x_file = File.createTempFile("include", ".xml");
    FileWriter x_out = new FileWriter(x_file);
    x_out.write("<div>first</div>");
    x_out.close();
    ShowBlock x_sb = new ShowBlock(xml("<showwhen><display><include name='" + x_file.getPath()
        + "'/></display></showwhen>"), new HashMap());
    // The first getDisplay reads the file; rewriting the file afterwards changes nothing because
    // the content is cached.
    assertEquals("<div>first</div>", x_sb.getDisplay(new HashSet()));
    x_out = new FileWriter(x_file);
    x_out.write("<div>second</div>");
    x_out.close();
    assertEquals("<div>first</div>", x_sb.getDisplay(new HashSet()));

    // a missing file includes nothing
    x_sb = new ShowBlock(xml("<showwhen><display><p>a</p><include name='no-such-file.xml'/>"
        + "</display></showwhen>"), new HashMap());
    assertEquals("<p>a</p>", x_sb.getDisplay(new HashSet()));
  }
}
