/*
 * Exercises the plug-in end to end: HostStandIn loads it over stubs/model.txt, the test opens
 * file.xml and clicks the first toolbar button to start its server on port 1235. Each test sends
 * raw HTTP/1.0 GET requests over sockets and checks the pages, redirects and files that come back.
 * Action requests step the host's animator, whose menuStep is overridden to be slow and to flag
 * overlapping calls, while ltsAction feeds fluent changes in directly. After each test the button
 * is clicked again and the port is polled until connections are refused.
 */
package webplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ic.doc.extension.HostStandIn;
import ic.doc.extension.LTSAButton;
import ic.doc.ltsa.common.infra.LTSEvent;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.BitSet;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The plug-in as the host stand-in loads it, with file.xml in its editor and stubs/model.txt as
 * the host's model; the toolbar button starts the server before each test and stops it after.
 */
public class NewWebPluginTest {

  private NewWebPlugin o_plugin;
  private HostStandIn o_host;
  private LTSAButton o_button;
  /**
   * Counts menuStep calls in progress; a value above 1 means two requests stepped the animator at
   * the same time.
   */
  private AtomicInteger o_stepping = new AtomicInteger();
  /**
   * Volatile because it is set on whichever thread calls menuStep and read on the test thread.
   */
  private volatile boolean o_overlap;

  @Before
  public void start() throws Exception {
    o_host = new HostStandIn(new File("stubs/model.txt")) {
      // each step takes 200 ms, so two requests stepping at once meet here
      public BitSet menuStep(int p_action) {
        // Sticky OR: once an overlap is seen it stays true after the counter falls back.
        o_overlap |= o_stepping.incrementAndGet() > 1;
        long x_end = System.currentTimeMillis() + 200;
        while (System.currentTimeMillis() < x_end) Thread.yield();
        o_stepping.decrementAndGet();
        return super.menuStep(p_action);
      }
    };
    o_plugin = o_host.loadPlugin();
    o_plugin.openFile(new File("file.xml"));
    o_button = (LTSAButton) o_plugin.getToolbarButtons().get(0);
    // This click starts the animator's server; stop clicks the same button to shut it down.
    o_button.doClick();
  }

  @After
  public void stop() throws Exception {
    o_button.doClick();
    // Polls up to 20 times at 100 ms, about 2 seconds. A refused connection means the port is free
    // for the next test's server; an accepted one is closed and tried again.
    for (int i = 0; i < 20; i++) {
      try {
        new Socket("127.0.0.1", 1235).close();
      } catch (ConnectException p_ce) {
        return; // stopped
      } catch (SocketException p_se) {
        // reset: the listening socket was still closing
      }
      Thread.sleep(100);
    }
    fail("server still listening");
  }

  private String get(String p_path) throws Exception {
    Socket x_socket = new Socket("127.0.0.1", 1235);
    // A 3-second read timeout keeps a request that is never answered from hanging the test; it
    // surfaces as SocketTimeoutException.
    x_socket.setSoTimeout(3000);
    x_socket.getOutputStream().write(("GET " + p_path + " HTTP/1.0\r\n\r\n").getBytes());
    InputStream x_in = x_socket.getInputStream();
    ByteArrayOutputStream x_out = new ByteArrayOutputStream();
    int n;
    while ((n = x_in.read()) >= 0) x_out.write(n);
    x_socket.close();
    return x_out.toString();
  }

  private JEditorPane editor() {
    return (JEditorPane) ((JScrollPane) o_plugin.getComponent()).getViewport().getView();
  }

  @Test
  public void tabHoldsEditorAndButtonStartsAnimator() {
    assertEquals("Web Animator", o_plugin.getName());
    assertEquals(Color.white, editor().getBackground());
    assertEquals("Monospaced", editor().getFont().getName());
    assertEquals("Start animator", o_button.getToolTipText());
    assertTrue(o_button.getIcon().getIconWidth() > 0);
  }

  @Test
  public void editorFilesAndBigFont() throws Exception {
    assertEquals("xml", o_plugin.getFileExtension());
    File x_saved = File.createTempFile("spec", ".xml");
    o_plugin.saveFile(new FileOutputStream(x_saved));
    // The saved file is the editor text plus one trailing newline.
    assertEquals(editor().getText() + "\n", new String(Files.readAllBytes(x_saved.toPath())));
    assertTrue(editor().getText().contains("<role name=\"user\">"));
    o_plugin.newFile();
    assertEquals("", editor().getText());
    o_plugin.openFile(x_saved);
    assertTrue(editor().getText().contains("<role name=\"user\">"));

    PrintStream x_stdout = System.out;
    ByteArrayOutputStream x_out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(x_out));
    // A missing file throws nothing; the message goes to standard output, captured here.
    o_plugin.openFile(new File("no-such-file.xml"));
    System.setOut(x_stdout);
    assertTrue(x_out.toString().contains("File not found."));

    o_plugin.setBigFont(true);
    // Big font is 20 points, normal 12.
    assertEquals(20, editor().getFont().getSize());
    o_plugin.setBigFont(false);
    assertEquals(12, editor().getFont().getSize());
  }

  @Test
  public void rolePageShowsHoldingBlocksAndEnabledActions() throws Exception {
    String x_page = get("/?role=user");
    assertTrue(x_page.startsWith("HTTP/1.0 200"));
    assertTrue(x_page.contains("<input type=\"hidden\" name=\"role\" value=\"user\" />"));
    // The page heading comes before the log-in block, and the login button before the horizontal
    // rule.
    assertTrue(x_page.indexOf("<h1>Web shop</h1>") < x_page.indexOf("Please log in"));
    assertTrue(x_page.contains("<input type=\"submit\" name=\"login\" value=\"login\" />"));
    assertTrue(x_page.indexOf("name=\"login\"") < x_page.indexOf("<hr />"));
    assertFalse(x_page.contains("Welcome"));
    assertFalse(x_page.contains("name=\"logout\""));
  }

  @Test
  public void actionStepsAnimatorRunsSystemActionAndRedirects() throws Exception {
    String x_reply = get("/?role=user&name=Bob&login=login");
    // An action request is answered with an HTTP/1.1 302 back to the role page on port 1235, while
    // a page request gets HTTP/1.0 200.
    assertTrue(x_reply.startsWith("HTTP/1.1 302"));
    assertTrue(x_reply.contains("Location: http://"));
    assertTrue(x_reply.contains(":1235?role=user"));
    String x_page = get("/?role=user");
    assertTrue(x_page.contains("Welcome"));
    assertTrue(x_page.contains("Your name: Bob"));
    // Welcome without "Checking your details" shows that, as in fluentsFollowHostEvents, an
    // authenticate step followed the login step.
    assertFalse(x_page.contains("Checking your details"));
    assertTrue(x_page.contains("name=\"logout\""));
    assertFalse(x_page.contains("name=\"login\""));

    // the spec's logout action puts its data into the session
    get("/?role=user&logout=logout");
    x_page = get("/?role=user");
    assertTrue(x_page.contains("You have logged out."));
    assertTrue(x_page.contains("Please log in"));
    assertFalse(x_page.contains("ERROR"));
  }

  @Test
  public void actionsOfTwoClientsStepTheAnimatorInTurn() throws Exception {
    Thread x_other = new Thread() {
      public void run() {
        try {
          get("/?role=user&login=login");
        } catch (Exception p_e) {
          p_e.printStackTrace();
        }
      }
    };
    // Two clients send login at once; o_overlap staying false shows their animator steps ran one
    // after the other.
    x_other.start();
    get("/?role=user&login=login");
    x_other.join();
    assertFalse(o_overlap);
    assertTrue(get("/?role=user").contains("Welcome"));
  }

  @Test
  public void actionNotEnabledShowsError() throws Exception {
    // Logout is not enabled before login, yet the reply is still a redirect. The error appears on
    // the next page, naming the action in parentheses, with login still offered.
    assertTrue(get("/?role=user&logout=logout").startsWith("HTTP/1.1 302"));
    String x_page = get("/?role=user");
    assertTrue(x_page.contains("ERROR!"));
    assertTrue(x_page.contains("( logout )"));
    assertTrue(x_page.contains("name=\"login\""));
  }

  @Test
  public void fluentsFollowHostEvents() throws Exception {
    // Events sent straight to ltsAction move the fluents without any animator step, and each page
    // follows the latest one.
    o_plugin.ltsAction(new LTSEvent("login"));
    assertTrue(get("/?role=user").contains("Checking your details"));
    o_plugin.ltsAction(new LTSEvent("authenticate"));
    String x_page = get("/?role=user");
    assertFalse(x_page.contains("Checking your details"));
    assertTrue(x_page.contains("Welcome"));
    o_plugin.ltsAction(new LTSEvent("logout"));
    assertTrue(get("/?role=user").contains("Please log in"));
  }

  @Test
  public void staticFilesServedFromCurrentDirectoryOnly() throws Exception {
    String x_gif = get("/src/main/resources/icon/web.gif");
    // The .gif file is typed image/gif, while the .xml file is sent as unknown/unknown.
    assertTrue(x_gif.startsWith("HTTP/1.0 200\nContent-Type: image/gif\n\nGIF89a"));
    String x_xml = get("/file.xml");
    assertTrue(x_xml.startsWith("HTTP/1.0 200\nContent-Type: unknown/unknown\n\n<?xml"));
    try {
      // A path climbing out of the current directory gets no reply: the connection either closes
      // empty or the read times out after 3 seconds.
      assertEquals("", get("/../../../../../../../../etc/hosts"));
    } catch (SocketTimeoutException p_ste) {
      // refused: nothing is sent
    }
  }
}
