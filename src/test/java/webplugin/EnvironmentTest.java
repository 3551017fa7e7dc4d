/*
 * Writes a small action set to a temporary XML file and loads it into an Environment. It checks
 * the role-to-action lists, then drives one action's conditions, time and data through the
 * environment's put and get. It ends with the action returned for a name that has no action
 * element.
 */
package webplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class EnvironmentTest {

  @Test
  public void actionSetRolesStoreAndActions() throws Exception {
    File x_file = File.createTempFile("actions", ".xml");
    FileWriter x_out = new FileWriter(x_file);
    // Clerk may open and close and boss may approve; only approve has a body, guarded by state
    // equal to open and who not equal to clerk.
    x_out.write("<actionset>"
        + "<role name='clerk'><possibleaction>open</possibleaction>"
        + "<possibleaction>close</possibleaction></role>"
        + "<role name='boss'><possibleaction>approve</possibleaction></role>"
        + "<action name='approve'><conditions><and><equal key='state' value='open'/>"
        + "<notequal key='who' value='clerk'/></and></conditions>"
        + "<data key='state' value='approved'/><time>5</time></action>"
        + "</actionset>");
    x_out.close();
    Environment x_env = new Environment(x_file);
    assertEquals(Arrays.asList(new String[] {"open", "close"}), x_env.getActionsForRole("clerk"));
    assertEquals(Arrays.asList(new String[] {"approve"}), x_env.getActionsForRole("boss"));
    assertEquals(Collections.EMPTY_LIST, x_env.getActionsForRole("nobody"));
    // The user actions come out in role order: open, close, approve.
    assertEquals(Arrays.asList(new String[] {"open", "close", "approve"}), x_env.getUserActions());

    AAction x_approve = x_env.getAction("approve");
    // False at first because state is not yet in the environment.
    assertFalse(x_approve.isValid());
    x_env.put("state", "open");
    assertTrue(x_approve.isValid());
    x_env.put("who", "clerk");
    assertFalse(x_approve.isValid());
    assertEquals(5, x_approve.getTime());
    x_approve.execute();
    assertEquals("approved", x_env.get("state"));
    assertTrue(x_env.getDataKeys().contains("who"));

    // A name with no action element still yields an action: valid, taking 0 time, and writing
    // nothing when run.
    AAction x_unknown = x_env.getAction("nothing");
    assertTrue(x_unknown.isValid());
    assertEquals(0, x_unknown.getTime());
    x_unknown.execute();
    assertNull(x_env.get("nothing"));
  }
}
