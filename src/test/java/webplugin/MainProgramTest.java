/*
 * Runs MainProgram.go with the shared FluentContainer emptied and standard output captured. It
 * splits the output at the dashed rule and checks that the first part shows only the log-in block
 * and the second only the welcome block.
 */
package webplugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MainProgramTest {

  @Test
  public void printsUserBlocksBeforeAndAfterAuthenticate() {
    // FluentContainer is one shared instance, so fluents, actions, roles and session left by other
    // tests are cleared first.
    FluentContainer.getInstance().removeAllFluents();
    FluentContainer.getInstance().removeAllActions();
    FluentContainer.getInstance().removeAllRoles();
    FluentContainer.getInstance().clearSession();
    PrintStream x_stdout = System.out;
    ByteArrayOutputStream x_out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(x_out));
    try {
      new MainProgram().go();
    } finally {
      // Restored in finally so that a failing go still leaves later tests the real standard
      // output.
      System.setOut(x_stdout);
    }
    String[] x_parts = x_out.toString().split("----------------------------------------------");
    assertTrue(x_parts[0].contains("\n<p>Please log in. Name: <input type=\"text\" name=\"name\" /></p>"));
    assertFalse(x_parts[0].contains("Welcome"));
    assertTrue(x_parts[1].contains("\n<p>Welcome, you are logged in.</p>"));
    assertFalse(x_parts[1].contains("Please log in"));
  }
}
