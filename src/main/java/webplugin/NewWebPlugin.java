/*
 * Adds an editor tab and a toolbar button that starts or stops a small HTTP server, through which
 * browser users step the host's animator. On start, the editor text is parsed as a FluentSpec, and
 * its roles and actions, plus the host's fluent definitions, are loaded into the shared
 * FluentContainer singleton. ServerThread accepts connections and hands each one to a
 * RequestHandler thread. A GET with a query picks a role and an action, steps the animator if that
 * action is enabled, then takes enabled actions no role controls at random until none is left, and
 * replies with an HTML form or a redirect. Other GETs serve files from the host's current
 * directory, and the enabled-action BitSet is read and replaced under the ServerThread's lock.
 */
package webplugin;

import ic.doc.extension.IAnimator;
import ic.doc.extension.LTSA;
import ic.doc.extension.LTSAButton;
import ic.doc.extension.LTSAPlugin;
import ic.doc.ltsa.common.infra.EventClient;
import ic.doc.ltsa.common.infra.LTSEvent;
import ic.doc.ltsa.frontend.editor.ColoredEditorKit;
import ic.doc.ltsa.lts.ltl.PredicateDefinition;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class NewWebPlugin extends
		LTSAPlugin implements EventClient {
	
	
	/**
	 * Leaves every field null, so initialise must run before any method that touches the editor or
	 * the button list.
	 */
	public NewWebPlugin() {
	}
	
	public NewWebPlugin(LTSA p_ltsa) {
		super(p_ltsa);
	}

	/**
	 * Fixed TCP port for the server; if it is already bound, toggle_animator reports the failure
	 * and resets the running flag.
	 */
	private static final int s_port  = 1235;
	private List o_toolbar_buttons;	
	private ServerThread o_server;
	/**
	 * Flag flipped by the toolbar button and read on each pass of ServerThread's accept loop; each
	 * toggle replaces the object instead of changing it.
	 */
	private Boolean o_running;
	private JEditorPane o_editor;
	private JScrollPane o_scroll;
	private ServerSocket o_server_socket;
	private FluentContainer o_fluent_cont;
	private Font o_fixed_font;
	
	private Font o_big_font;

	/**
	 * Perform any initialisation that you need to
	 */
	public void initialise() {
		//any startup code
		
		o_running = new Boolean(false);
		// The list has to exist before createButtons adds to it.
		o_toolbar_buttons = new ArrayList();	
		o_fluent_cont = FluentContainer.getInstance();
		// Creates o_editor, which getComponent, newFile, openFile, saveFile and ServerThread's
		// constructor all use.
		initEditor();
		createButtons();
	}
	
	private void initEditor() {
		o_fixed_font = new Font("Monospaced", Font.PLAIN, 12);
		o_big_font = new Font("Monospaced",Font.PLAIN,20);
		o_editor = new JEditorPane();
		o_editor.setEditorKit(new ColoredEditorKit());
		o_editor.setFont(o_fixed_font);
		o_editor.setBackground(Color.white);
		// Five-pixel left margin so text does not touch the border.
		o_editor.setBorder(new EmptyBorder(0,5,0,0));
		o_scroll = new JScrollPane(o_editor,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}



	/**
	 * Get the name of your plugin here
	 */
	public String getName() {
		return "Web Animator";
	}
	
	
	/**
	 * If you want to add the plugin into the tab where the LTSA
	 * specification is, returning true will do this.
	 */
	public boolean addAsTab() {
		return true;
	}
	
	/**
	 *	Will only be called if addAsTab returns true or addAsTabAt is 
	 * overridden
	 */
	public Component getComponent() {
		return o_scroll;
	}
	
	
	/**
	 * Tell LTSA we want to add some toolbar buttons
	 */
	public boolean addToolbarButtons() {
		return true;
	}
	
	/**
	 * Return a List of LTSAButton objects you want to add to
	 * the toolbar
	 */
	public List getToolbarButtons() {
		return o_toolbar_buttons;
	}
	
	/**
	 * Tell LTSA we don't add any menu items
	 */
	public boolean addMenusToMenuBar() {
		return false;
	}
	
	/**
	 * We don't want our own menu bar
	 */
	public boolean useOwnMenuBar() {
		return false;
	}
	
	private void createButtons() {
		ImageIcon x_icon = 
			new ImageIcon(getClass().getResource("/icon/web.gif"));
		// The only button; each click alternates between starting and stopping the server, while
		// its label stays the same.
		LTSAButton x_button = new LTSAButton(x_icon,
				"Start animator",
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						toggle_animator();
					}
				});
		o_toolbar_buttons.add(x_button);
	}
	
	/*****************************************************
	 * Override functions inherited from LTSAPlugin to make your
	 * plugin appear as a tab, and to respond to menu choices etc.	
	 *****************************************************/
	
	/** Do we provide a new file? Our file is initially blank */
	public boolean providesNewFile() {
		return true;
	}
		
	public void newFile() {
		o_editor.setText("");
	}
	
	/** We support opening a file */
	public boolean providesOpenFile() {
		return true;		
	}
	
	public void openFile(File p_file) {
		try {
			// Reads the whole file line by line and appends "\n" after each line, so the editor
			// always holds "\n" line endings, with one after the last line too.
			BufferedReader x_in = new BufferedReader(new FileReader(p_file));
			StringBuffer x_contents = new StringBuffer();
			String x_line = "";
			while ((x_line = x_in.readLine()) != null) {
				x_contents.append(x_line + "\n");
			}
			x_in.close();
			o_editor.setText(x_contents.toString());
		}
		catch (FileNotFoundException p_fnfe) {
			// Other I/O errors are ignored, and the editor keeps its previous text.
			getLTSA().outln("File not found.");
		}
		catch (IOException p_ioe) {
			// Nothing
		}
	} 
	
	/**
	 * The extension of any file we save (.xml in this case)
	 */
	public String getFileExtension() {
		return "xml";
	}
	
	/**
	 * If this method returns true, then the default save as will next get
	 * called to save the spec to a file.
	 */
	public boolean providesSaveFile() {
		return true;
	}
	
	/**
	 * Save the editor contents to the stream p_fos.
	 */
	public void saveFile(FileOutputStream p_fos) {
		// println adds a line separator after the text, and closing the writer also closes p_fos.
		PrintWriter x_pw = new PrintWriter(p_fos);
		x_pw.println(o_editor.getText());
		x_pw.close();
	}
	
	public void setBigFont(boolean p_big) {
		if (p_big) {
			o_editor.setFont(o_big_font);
		} else {
			o_editor.setFont(o_fixed_font);
		}
	}
	
	private void toggle_animator() {
		synchronized (o_running) {
			// Each call inverts the flag, so calls alternate between the start branch and the stop
			// branch.
			o_running = new Boolean(! o_running.booleanValue());
			if (o_running.booleanValue()) {
				LTSA x_ltsa = getLTSA();
				IAnimator x_anim = x_ltsa.getAnimator();
	
				System.out.println("*** Starting webserver ***");
				try {
					// The port is bound on the calling thread, so a bind failure is reported at
					// once, and the flag is set back to false so the next click tries to start
					// again.
					o_server_socket = new ServerSocket(s_port);
				} catch (IOException p_ioe) {
					System.err.println("Failed to create new server socket." + p_ioe);
					o_running = new Boolean(false);
					return;
				}
				// ServerThread's constructor reads the editor and reloads the container here,
				// before the thread begins accepting.
				o_server = new ServerThread(x_anim,o_server_socket);
				o_server.start();
				
			} else {
				System.out.println("*** Stopping webserver ***");
				try {
					// Closing the socket makes the accept call blocked in ServerThread.run throw,
					// which ends its loop.
					o_server_socket.close();
				} catch (IOException p_ioe) {
					System.err.println("Failed to close socket." + p_ioe);
				}
			}
		}
	}
	
	
	
	/* (non-Javadoc)
	 * @see ic.doc.ltsa.common.infra.EventClient#ltsAction(ic.doc.ltsa.common.infra.LTSEvent)
	 */
	public void ltsAction(LTSEvent p_event) {
		// Events without a name are ignored; named ones go to the container so it can update its
		// fluents.
		if (p_event.name != null) {
			o_fluent_cont.update(p_event.name);
		}
	}
	
	/**
	 * Return the last part of a name, eg xxx.yyy.zzz -> zzz
	 * @param p_str The name to use
	 * @return The last bit
	 */
	static String lastPart(String p_str) {
		// Example: "a.b.go" gives "go", "go" has no dot and is returned as it is, and "a." gives
		// "".
		if (p_str.indexOf('.') < 0) return p_str;
		return p_str.substring(p_str.lastIndexOf('.') + 1, p_str.length());
	}
	
	class ServerThread extends Thread {
		
		private ServerSocket o_ss;
		private IAnimator o_anim;
		/**
		 * Bit i is set when animator menu action i is enabled in the current state.
		 */
		private BitSet o_actions;
		/**
		 * Maps a role name to the set of action names performed while serving that role's
		 * requests; one map is shared by every handler.
		 */
		private Map o_actions_performed;
		/**
		 * Each new connection interrupts every handler already in this list, which cuts short any
		 * 500 ms wait they are in.
		 */
		private ArrayList o_request_handlers = new ArrayList();
		private FluentSpec o_fspec;
		
		public ServerThread(IAnimator p_anim,ServerSocket p_socket) {
			o_anim = p_anim;
			o_ss = p_socket;
			o_actions_performed = new HashMap();
			// The spec is parsed once, at start, so later edits to the editor do not affect a
			// running server.
			o_fspec = new FluentSpec(o_editor.getText());
			// Clearing first means a restart does not leave fluents, actions, roles or session
			// data from the previous run.
			o_fluent_cont.removeAllFluents();
			o_fluent_cont.removeAllActions();
			o_fluent_cont.removeAllRoles();
			o_fluent_cont.clearSession();
			Iterator roleIt = o_fspec.getRoles().iterator();
			while (roleIt.hasNext()) {
				Role x_role = (Role) roleIt.next();
				o_fluent_cont.add(x_role);
			}
			Iterator actionIt = o_fspec.getActions().iterator();
			while (actionIt.hasNext()) {
				Action x_act = (Action) actionIt.next();
				o_fluent_cont.add(x_act);
			}
			Set x_fluents = getLTSA().getAllFluentDefinitions();
			Iterator fluentIt = x_fluents.iterator();
			while (fluentIt.hasNext()) {
				o_fluent_cont.add(new Fluent((PredicateDefinition)fluentIt.next()));
			}
		}
		
		/**
		 * Get the current state
		 * @return The current bitset
		 */
		public synchronized BitSet getCurrentState() {
			// Synchronized on this thread object, the same monitor RequestHandler.run holds around
			// processrequest, so reads and replacements of the state are serialized with request
			// processing.
			return o_actions;
		}
		
		public synchronized void setState(BitSet p_state) {
			o_actions = p_state;
		}
		

		
		public void run() {
			//start off with just doing the first step
			o_actions = o_anim.initialise(null);	//just initialise
			//do a loop
			try {
				// The flag is unboxed on each pass, so turning it off stops the loop only after
				// the next accept returns or throws.
				while (o_running) {
					Socket x_client = o_ss.accept();
					RequestHandler x_rh = new RequestHandler(x_client,o_anim,o_fspec,this,o_actions_performed);
					x_rh.start();
					Iterator handlerIt = o_request_handlers.iterator();
					while (handlerIt.hasNext()) {
						Thread x_thread = (Thread)handlerIt.next();
						x_thread.interrupt();
					}
					o_request_handlers.add(x_rh);
				}
			} catch (Exception e) {
				System.err.println(e.getMessage());
			} 
		}
	}
	
	/**
	 * Shared by all handlers: set when a requested action is not enabled, cleared by the next
	 * successful step, and shown on any page rendered in between.
	 */
	private boolean o_error = false;
	private String o_last_action = "";
	
	class RequestHandler extends Thread {
		
		private ServerThread o_server;
		private Socket o_client;
		private IAnimator o_anim;
		private FluentSpec o_fspec;
		private BitSet o_actions;
		/**
		 * Set from the "role" query parameter in processrequest; a handler that serves a page
		 * without a query never sets it.
		 */
		private String o_role;
		private Map o_actions_performed;
		
		RequestHandler(Socket p_client,IAnimator p_anim,FluentSpec p_fspec,ServerThread p_server,Map p_performed) {
			o_client = p_client;
			o_anim = p_anim;
			o_fspec = p_fspec;
			o_server = p_server;
			o_actions_performed = p_performed;
		}
		
		private boolean o_state_changed = false;	//set to true if the state changes during processing
		private boolean o_error_act = false;		//set to true when an error occurs
		
		public void run() {
			
			String line = "";
	        BufferedReader in = null;
	        try { 
	        	in = new BufferedReader(new InputStreamReader(o_client.getInputStream()));
	            // Reads header lines until a blank line or end of stream; only the request line
	            // starting with GET is acted on.
	            while ((line = in.readLine()) != null && line.length() != 0 ) {
	                if ( line.length() != 0 ) {
	                	if (line.startsWith("GET")) {
	                		// A query string means a form submission that may step the animator.
	                		if (line.indexOf("?") > -1) {
	                			// one request at a time steps the shared animator
	                			synchronized (o_server) {
	                				processrequest(line);
	                			}
	                			// The response is written after the lock on o_server is released.
	                			writeOutXML();
	                			return;
	                		} else {
	                			// Takes the path between the first "/" and " HTTP"; for example,
	                			// "GET /img/a%20b.gif HTTP/1.0" gives "/img/a b.gif" after the %20
	                			// replacement, which is the only decoding done.
	                			String x_fn = line.substring(line.indexOf("/"),line.indexOf(" HTTP")).trim();
	                			if (x_fn.trim().endsWith("favicon.ico")) break;
	                			x_fn = x_fn.replace("%20"," ");
	                			if (x_fn.trim().equals("") || x_fn.trim().equals("/")) {
	    	                		writeOutXML();
	    	                		return;
	                			}
	                			// The leading "/" is dropped so the path resolves relative to the
	                			// host's current directory.
	                			serveFile(x_fn.substring(1));
	                			return;
	                		}
	                	}
	                }
	            }
	            // Reached for favicon requests, non-GET requests or a header with no GET line; the
	            // connection is closed without any response.
	            o_client.close();
	        } catch ( IOException p_ioe ) {
		        System.err.println(p_ioe);
	        }
		}
		
		/**
		 * True when some enabled action with index 1 or above is in the container's set of all
		 * role-controlled actions.
		 */
		private boolean userActionPossible() {
			String[] x_alphabet = o_anim.getMenuNames();
			boolean x_possible_user_action = false;
			
			for ( int i=1; i<x_alphabet.length; ++i ) { //skip x_alphabet[0]
				//controlled action only when the person can make a move
				x_possible_user_action |= (o_fluent_cont.getAllControlledActions().contains(x_alphabet[i]) && o_server.getCurrentState().get(i));
			}
			
			return x_possible_user_action;
		}
		
		/**
		 * An enabled action counts when at least one role does not control it, so with several
		 * roles an action controlled by only one of them still makes this true; with no roles the
		 * result is false.
		 */
		private boolean systemActionPossible() {
			String[] x_alphabet = o_anim.getMenuNames();
			boolean x_possible_system_action = false;
			
			for ( int i=1; i<x_alphabet.length; ++i ) { //skip x_alphabet[0]
				Iterator j = o_fluent_cont.getRoles().iterator();
				while (j.hasNext()) {
					Role x_role = (Role)j.next();
					x_possible_system_action |= (!x_role.getControlledActions().contains(x_alphabet[i]) && o_server.getCurrentState().get(i));	
				}
			}
			
			return x_possible_system_action;
		}
		
		private boolean actionPossibleForRole(String p_role) {
			String[] x_alphabet = o_anim.getMenuNames();
			boolean x_action_available = false;
			
			for ( int i=1; i<x_alphabet.length; ++i ) { //skip x_alphabet[0]
				x_action_available |= (isPossibleActionForRole(x_alphabet[i],p_role) && o_server.getCurrentState().get(i));	
			}
			
			return x_action_available;
		}
		
		private boolean isPossibleActionForRole(String p_action,String p_role) {
			// Membership is tested on the exact full action name, as listed in the role's
			// controlled actions.
			List x_role_actions = o_fluent_cont.getRole(p_role).getControlledActions();
			return x_role_actions.contains(p_action);
		}
		
		//TODO: mime-types and the like
		private void serveFile(String p_req) {
			FileInputStream x_is = null;
			PrintStream x_ps = null;
	    	        
			try {
				File x_base = new File(getLTSA().getCurrentDirectory() + System.getProperty("file.separator"));
				File x_file = new File(getLTSA().getCurrentDirectory() + System.getProperty("file.separator") + p_req);
				byte[] x_buf = new byte[10000];
				int n;
	
				if (!isInside(x_base, x_file)) {
					notFound(p_req);
					return;
				}
				x_is = new FileInputStream(x_file);
				x_ps = new PrintStream(o_client.getOutputStream());
				if (!x_file.exists()) {
					notFound(p_req);
					return;
				}
				String x_contenttype = "";
				String x_ext = p_req.substring(p_req.lastIndexOf(".") + 1);
				
				if (x_ext.equals("jpg")) x_contenttype = "image/jpeg";
				else if (x_ext.equals("jpeg")) x_contenttype = "image/jpeg";
				else if (x_ext.equals("gif")) x_contenttype = "image/gif";
				else if (x_ext.equals("png")) x_contenttype = "image/png";
				else if (x_ext.equals("html")) x_contenttype = "text/html";
				else x_contenttype = "unknown/unknown";
				
				// The header uses bare "\n" line endings and has no Content-Length, so the client
				// sees the end of the body when the stream closes.
				x_ps.print("HTTP/1.0 200\n" +
	   					  "Content-Type: " + x_contenttype + "\n\n");
				
				while ((n = x_is.read(x_buf)) > 0) x_ps.write(x_buf, 0, n);
			}
			catch (Exception e) {	
					System.err.println(e);
			}
			finally {
				// If a return happened before the streams were opened, x_is or x_ps is still null,
				// the close call throws, and the catch below closes the socket instead.
				try {
					// Close the streams
					x_is.close();
					x_ps.flush();
					x_ps.close();
					return;
				}
				catch (Exception e) {
					// nothing was sent: close the connection
					try {
						o_client.close();
					} catch (IOException p_ioe) {}
					return;
				}
			}
		}
		
		/**
		 * Both paths are made canonical first, so "..", "." and links are resolved before the
		 * prefix test; for example, base /w with request "../x" gives /x, which does not start
		 * with "/w/".
		 */
		private boolean isInside(File p_base, File p_file) throws IOException {
			String x_base = p_base.getCanonicalPath();
			String x_path = p_file.getCanonicalPath();
			// The trailing separator stops a sibling such as /wx/f from matching base /w.
			if (!x_base.endsWith(File.separator)) {
				x_base = x_base + File.separator;
			}
			return x_path.startsWith(x_base);
		}
		
		/**
		 * Collects the names of enabled actions, leaving out index 0 as the other loops over the
		 * alphabet do.
		 */
		private Set getEnabledActions() {
			Set x_ret = new HashSet();
			String[] x_alphabet = o_anim.getMenuNames();
			for (int i=1; i<x_alphabet.length; i++) {
				if (o_server.getCurrentState().get(i)) {
					x_ret.add(x_alphabet[i]);	
				}
			}
			return x_ret;
		}
		
		/**
		 * Assembles the page body for o_role in this order: the optional header, each show block
		 * whose expression holds, submit buttons for the role's enabled actions, and the optional
		 * footer.
		 */
		private String output() {
			Role x_role = o_fluent_cont.getRole(o_role);
			StringBuffer x_buf = new StringBuffer(1000);
			//actions enabled in the current state
			Set x_enabled = getEnabledActions();
			//have the defaults been overriden?
			if (x_role.getHeader() != null) {
				x_buf.append(x_role.getHeader().getDisplay());
			}
			Iterator j = x_role.getShowBlocks().iterator();
			while (j.hasNext()) {
				ShowBlock x_sb = (ShowBlock)j.next();
				System.out.println("checking : " + x_sb.getExpression().check());
				// The role is set on the block before its expression is checked and displayed
				// here.
				x_sb.setRole(o_role);
				if (x_sb.getExpression().check()) {
					x_buf = x_buf.append(x_sb.getDisplay(x_enabled));
				}
			}
			//always include the enabled buttons for this role
			x_buf = x_buf.append(remainingEnabled(x_enabled,x_role));
			//have the defaults been overriden?
			if (x_role.getFooter() != null) {
				x_buf.append(x_role.getFooter().getDisplay());
			}
			return x_buf.toString();
		}
		
		/**
		 * Only logs the request; nothing is sent, and serveFile's cleanup closes the connection.
		 */
		private void notFound(String p_req) {
			System.out.println("404 - file " + p_req + " not found." );
		}
		
		/**
		 * Builds the page in a byte buffer first so Content-Length can be sent. After a state
		 * change or a rejected action, it sends a 302 to the role's base URL instead, so the
		 * browser reloads with a plain GET, and clears both flags for this handler.
		 */
		private void writeOutXML() {
		        BufferedReader in = null;
		        PrintWriter out = null;
		        try {
		        	in = new BufferedReader(new InputStreamReader(o_client.getInputStream()));
		            out = new PrintWriter(new OutputStreamWriter(o_client.getOutputStream()));
		            ByteArrayOutputStream x_baos = new ByteArrayOutputStream();
		            PrintWriter x_xml_stream = new PrintWriter(new OutputStreamWriter(x_baos));
		            o_anim.getMenuNames();
		            
		            x_xml_stream.println("<html>");
		            x_xml_stream.println("<form action=\"/\" method=\"GET\">");	            	
		            x_xml_stream.println("<input type=\"hidden\" name=\"role\" value=\"" + o_role + "\" />");
		            x_xml_stream.println(output());
		            
		            x_xml_stream.println("</form>");
		            if (o_error) {
		            	// Because o_error belongs to the outer plugin, this banner appears on
		            	// every role's page until some handler makes a successful step.
		            	x_xml_stream.println("<br /><br /><hr /><p><center><h1>ERROR!</h1><h3>That action ( "+ o_last_action +" ) was is not enabled in the current state</h3></center></p>");
		            }
		            x_xml_stream.println("</html>");
		            x_xml_stream.flush();
		            if (!o_state_changed && !o_error_act) {
		            	out.print("HTTP/1.0 200\r\n");
			            out.print("Content-Type: text/html\r\n");
			            out.print("Content-Length: " + x_baos.size() + "\r\n");
			            out.print("\r\n");
			            out.print(x_baos.toString());	
		            } else {
		            	//send a redirect response back
		            	out.print("HTTP/1.1 302 Found\n");
		            	out.print("Location: " + FluentContainer.getInstance().getBaseURL(o_role) + "\n");
		            	out.print("Content-Type: text/plain\n\n");
		            	o_error_act = false;
		            	o_state_changed = false;
		            }
		            out.close();
		            in.close();
		            o_client.close();
		            return;
		        } catch ( IOException p_ioe ) {
		            System.err.println(p_ioe);
		        }
		}
		
		/**
		 * Adds one submit button for each enabled action the role controls; the button name is the
		 * full action name that processrequest matches, and the label is its last part, e.g. name
		 * "a.b.go" with label "go". Order follows HashSet iteration.
		 */
		private String remainingEnabled(Set p_acts, Role p_role) {
			String x_buf = "<p>\n";
			Iterator i = p_acts.iterator();
			while (i.hasNext()) {
				String x_act = (String)i.next();
				if (isPossibleActionForRole(x_act,p_role.getName())) {
					x_buf = x_buf + "<input type=\"submit\" name=\"" + x_act  + "\" value=\"" + lastPart(x_act) + "\" />\n";
				}
			}
			x_buf = x_buf + "</p>\n";
			return x_buf;
		}
		
		private synchronized void processrequest(String p_line) {
			
			int step = -1;		//action we need to execute
			// Keeps the text from after "?" up to the next space; for example, "GET /?role=r&go=go
			// HTTP/1.0" gives "role=r&go=go".
			String afterq = p_line.substring(p_line.indexOf("?")+1);
			afterq = afterq.substring(0,afterq.indexOf(" "));
			StringTokenizer x_st = new StringTokenizer(afterq.trim(),"&");
			while (x_st.hasMoreTokens()) {
				// A token without "=" or with an empty value splits into one element and is
				// skipped; for "a=b=c" only "a" and "b" are used.
				String[] x_pair = x_st.nextToken().split("=");
				if (x_pair.length > 1) {
           			try {
						x_pair[0] = URLDecoder.decode(x_pair[0], "UTF-8");
						x_pair[1] = URLDecoder.decode(x_pair[1], "UTF-8");
					} catch (UnsupportedEncodingException p_uee) {
						p_uee.printStackTrace();
					}
           			// Pairs are handled in query order, so the role must come before any action
           			// parameter; the form puts its hidden role input first for this reason.
           			if (x_pair[0].equals("role")) {
           				o_role = x_pair[1];
           			}
           			//remove any .x or .y from the end of the parameter
           			if (x_pair[0].endsWith(".x")) {
           				x_pair[0] = x_pair[0].substring(0,x_pair[0].lastIndexOf(".x"));
           			} else if (x_pair[0].endsWith(".y")) {
           				x_pair[0] = x_pair[0].substring(0,x_pair[0].lastIndexOf(".y"));
           			}
           			System.out.println("role : " + o_role);
           			// A name controlled by the current role selects the step, and a later one
           			// replaces an earlier one; any other name is stored as session data that
           			// conditions such as NotEqual read.
           			if (o_fluent_cont.getRole(o_role).getControlledActions().contains(x_pair[0])) {
           				step = getNumberForAction(x_pair[0]);
           			} else {
           				System.out.println("adding data " + x_pair[0] + " = " + x_pair[1]);
           				o_fluent_cont.getSession().put(x_pair[0],x_pair[1]);
           			}	
				}  
			}
			String[] x_alphabet = o_anim.getMenuNames();
			// With no matching action, or the animator in error, nothing is stepped, but the 500
			// ms wait at the end still happens.
			if (! o_anim.isError() && step > -1) {
				o_last_action = lastPart(x_alphabet[step]);
 				// The requested action must be enabled in the current state; otherwise both error
 				// flags are set and the method returns at once, so writeOutXML sends a redirect.
 				if (o_server.getCurrentState().get(step)) {
					o_server.setState(o_anim.menuStep(step));
					o_state_changed = true;
					o_error = false;
					System.out.println("Making transition " + x_alphabet[step]);
					Action x_act = o_fluent_cont.getAction(x_alphabet[step]);
   					if (x_act != null) x_act.execute();
					// Records the step under the requesting role, creating the set on first use.
					Set x_acts = (Set)o_actions_performed.get(o_role);
					if (x_acts == null) x_acts = new HashSet();
					x_acts.add(x_alphabet[step]);
					o_actions_performed.put(o_role,x_acts);
				} else {
					
					System.out.println("***************************************");
					System.out.println("**              ERROR                **");
					System.out.println("***************************************");
					o_error = o_error_act = true;
					return;
				}
				//need to randomly pick an action a->a[rand(length a)]
				while (systemActionPossible()) {
					List x_possible = new ArrayList();
					for ( int i=1; i<x_alphabet.length; ++i ) { //skip x_alphabet[0]
						Action x_action = o_fluent_cont.getAction(x_alphabet[i]);
						System.out.println("action found for " + x_alphabet[i]+ "?" + (x_action != null));
						if (x_action != null) {
							// An action with an Action object that reports itself invalid is
							// skipped; actions without one stay eligible.
							if (! x_action.isValid()) continue;
						}
						//its a current action that can be made
						if (o_server.getCurrentState().get(i) && ! o_fluent_cont.getAllControlledActions().contains(x_alphabet[i])) {
							x_possible.add(new Integer(i));
						}
					}		
					int actno;
					if (x_possible.size() > 1) {
						// Scales a random value over the candidates; with 3 candidates, 0.99 gives
						// index 2. The clamps keep the index within 0 to size - 1.
						int x_random = (int)(Math.random() * x_possible.size());
	   					if (x_random < 0) x_random = 0;
	   					if (x_random >= x_possible.size()) x_random = x_possible.size()-1;
	   					actno = ((Integer)x_possible.get(x_random)).intValue();
					} else if (x_possible.size() == 0) {
						break;//will break out if cant do anything else
					} else {
						actno = ((Integer)x_possible.get(0)).intValue();
					}
					//animation is too fast so hold it off for 1/2 sec
					try {
						// wait releases only this handler's monitor; the caller still holds the
						// lock on o_server, so other requests stay blocked during the delay, and
						// an interrupt from a newer connection ends it early.
						this.wait(500);
					} catch (InterruptedException e) {}
	   				o_server.setState(o_anim.menuStep(actno));
	   				Set x_acts = (Set)o_actions_performed.get(o_role);
					if (x_acts == null) x_acts = new HashSet();
					x_acts.add(x_alphabet[actno]);
					o_actions_performed.put(o_role,x_acts);
					Action x_act = o_fluent_cont.getAction(x_alphabet[actno]);
					if (x_act != null) x_act.execute();
				}
			}
			//animation is too fast so hold it off for 1/2 sec
			try {
				this.wait(500);
			} catch (InterruptedException e) {}
			return;
		}
		
		/**
		 * Linear search over the whole menu, index 0 included; it returns -1 when the name is
		 * absent, which leaves the step unset.
		 */
		private int getNumberForAction(String p_act) {
			String[] x_alphabet = o_anim.getMenuNames();
			for (int i=0;i<x_alphabet.length;i++) {
				if (x_alphabet[i].equals(p_act)) {
					return i;
				}
			}
			return -1;
		}
		
	}
	
	
	
}
