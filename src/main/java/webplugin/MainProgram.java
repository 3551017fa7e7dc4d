/*
 * Runs a console demonstration. It loads file.xml from the working directory and registers its
 * roles and actions in the FluentContainer singleton. It then prints the display of each show
 * block of role user whose expression holds, sends the event authenticate to all fluents and
 * prints again. Blocks that depend on fluents started by authenticate appear only in the second
 * listing.
 */
package webplugin;

import java.io.File;
import java.util.Iterator;

class MainProgram {
  private FluentSpec o_fspec;
  
  void go() {
    o_fspec = new FluentSpec(new File("file.xml"));
    Iterator roleIter = o_fspec.getRoles().iterator();
    while (roleIter.hasNext()) {
      Role x_role = (Role) roleIter.next();
      FluentContainer.getInstance().add(x_role);
    }
    
    Iterator actionIter = o_fspec.getActions().iterator();
    while (actionIter.hasNext()) {
      Action x_act = (Action) actionIter.next();
      FluentContainer.getInstance().add(x_act);
    }

    output();
    
    System.out.println("----------------------------------------------");
    
    FluentContainer.getInstance().update("authenticate");
    
    output();
    
    
  }
  
  private void output() {
    String x_current_role = "user";
    Role x_role = o_fspec.getRole(x_current_role);
    Iterator blockIter = x_role.getShowBlocks().iterator();
    while (blockIter.hasNext()) {
      ShowBlock x_sb = (ShowBlock) blockIter.next();
      if (x_sb.getExpression().check()) {
        System.out.println(x_sb.getDisplay());
      }
    }    
  }
  
  public static void main(String[] args) {
    new MainProgram().go();
  }
  
}
