/*
 * Stand-in for the host tool that loads the web animator plug-in; it is not the host. Instead of
 * compiling a model it reads a tiny text model of its own, one item a line:
 *   FROM ACTION TO                           a transition between numbered states, from state 0
 *   fluent NAME INIT[,INIT...] TERM[,TERM...] a fluent and the actions that initiate and end it
 * It animates that model, sends each step to the plug-in as an event, and shows the plug-in in a
 * window: its toolbar buttons, its tab, a File menu and a big font option.
 * Usage: HostStandIn SPEC.xml MODEL.txt
 */
package ic.doc.extension;

import ic.doc.ltsa.common.infra.EventClient;
import ic.doc.ltsa.common.infra.LTSEvent;
import ic.doc.ltsa.lts.ltl.PredicateDefinition;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileNameExtensionFilter;

import webplugin.NewWebPlugin;

public class HostStandIn implements LTSA, IAnimator {

  private List o_names = new ArrayList();       // menu names, slot 0 is no action
  private List o_transitions = new ArrayList(); // int[] {from, action, to}
  private Set o_fluents = new HashSet();
  private int o_state;
  private EventClient o_client;

  public HostStandIn(File p_model) throws IOException {
    o_names.add("tau");
    BufferedReader x_in = new BufferedReader(new FileReader(p_model));
    String x_line;
    while ((x_line = x_in.readLine()) != null) {
      String[] x_words = x_line.trim().split("\\s+");
      if (x_words[0].equals("fluent")) {
        o_fluents.add(new PredicateDefinition(x_words[1],
            new HashSet(Arrays.asList(x_words[2].split(","))),
            new HashSet(Arrays.asList(x_words[3].split(",")))));
      } else if (x_words.length == 3) {
        if (!o_names.contains(x_words[1])) o_names.add(x_words[1]);
        o_transitions.add(new int[] {Integer.parseInt(x_words[0]),
            o_names.indexOf(x_words[1]), Integer.parseInt(x_words[2])});
      }
    }
    x_in.close();
  }

  /**
   * Creates the plug-in, initialises it and makes it the animator's event client, as the host does.
   */
  public NewWebPlugin loadPlugin() {
    NewWebPlugin x_plugin = new NewWebPlugin(this);
    x_plugin.initialise();
    o_client = x_plugin;
    return x_plugin;
  }

  public IAnimator getAnimator() {
    return this;
  }

  public void outln(String p_str) {
    System.out.println(p_str);
  }

  public String getCurrentDirectory() {
    return System.getProperty("user.dir");
  }

  public Set getAllFluentDefinitions() {
    return o_fluents;
  }

  private BitSet enabled() {
    BitSet x_bits = new BitSet();
    Iterator i = o_transitions.iterator();
    while (i.hasNext()) {
      int[] x_tr = (int[]) i.next();
      if (x_tr[0] == o_state) x_bits.set(x_tr[1]);
    }
    return x_bits;
  }

  public BitSet initialise(Object p_menu) {
    o_state = 0;
    return enabled();
  }

  public String[] getMenuNames() {
    return (String[]) o_names.toArray(new String[0]);
  }

  /** The text model has no error state. */
  public boolean isError() {
    return false;
  }

  public BitSet menuStep(int p_action) {
    Iterator i = o_transitions.iterator();
    while (i.hasNext()) {
      int[] x_tr = (int[]) i.next();
      if (x_tr[0] == o_state && x_tr[1] == p_action) {
        o_state = x_tr[2];
        if (o_client != null) o_client.ltsAction(new LTSEvent((String) o_names.get(p_action)));
        break;
      }
    }
    return enabled();
  }

  public static void main(String[] p_args) throws IOException {
    final NewWebPlugin x_plugin = new HostStandIn(new File(p_args[1])).loadPlugin();
    final JFrame x_frame = new JFrame("Host stand-in");
    final JFileChooser x_chooser = new JFileChooser(System.getProperty("user.dir"));
    x_chooser.setFileFilter(new FileNameExtensionFilter("*." + x_plugin.getFileExtension(),
        new String[] {x_plugin.getFileExtension()}));

    JToolBar x_toolbar = new JToolBar();
    Iterator i = x_plugin.getToolbarButtons().iterator();
    while (i.hasNext()) x_toolbar.add((Component) i.next());
    JTabbedPane x_tabs = new JTabbedPane();
    x_tabs.addTab(x_plugin.getName(), x_plugin.getComponent());

    JMenu x_file = new JMenu("File");
    x_file.add(new JMenuItem("New")).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        x_plugin.newFile();
      }
    });
    x_file.add(new JMenuItem("Open...")).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (x_chooser.showOpenDialog(x_frame) == JFileChooser.APPROVE_OPTION) {
          x_plugin.openFile(x_chooser.getSelectedFile());
        }
      }
    });
    x_file.add(new JMenuItem("Save...")).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (x_chooser.showSaveDialog(x_frame) != JFileChooser.APPROVE_OPTION) return;
        String x_name = x_chooser.getSelectedFile().getPath();
        if (!x_name.endsWith("." + x_plugin.getFileExtension())) {
          x_name = x_name + "." + x_plugin.getFileExtension();
        }
        try {
          x_plugin.saveFile(new FileOutputStream(x_name));
        } catch (IOException p_ioe) {
          System.err.println(p_ioe);
        }
      }
    });
    final JCheckBoxMenuItem x_big = new JCheckBoxMenuItem("Big font");
    x_file.add(x_big).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        x_plugin.setBigFont(x_big.isSelected());
      }
    });
    JMenuBar x_bar = new JMenuBar();
    x_bar.add(x_file);

    x_plugin.openFile(new File(p_args[0]));
    x_frame.setJMenuBar(x_bar);
    x_frame.getContentPane().add(x_toolbar, BorderLayout.NORTH);
    x_frame.getContentPane().add(x_tabs, BorderLayout.CENTER);
    x_frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    x_frame.setSize(700, 500);
    x_frame.setVisible(true);
  }
}
