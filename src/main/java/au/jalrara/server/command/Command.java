/*
 * Models a command as a tree: each Command has a name, an ordered list of CommandParameter values
 * and an ordered list of sub commands, and adding a child or a parameter sets its parent link back
 * to this command. Lookups by name scan these lists in insertion order. print() renders the tree
 * as nested text: a "name {" line, indented "param = value;" lines, then the children, then "}".
 * Values are escaped with textToUnicode so they cannot clash with that syntax, and unicodeToText
 * reverses the escaping. The read flag and received value are stored alongside but play no part in
 * printing.
 */
package au.jalrara.server.command;

import au.jalrara.app.text.StringSupport;

public class Command extends au.jalrara.app.Loggable {
    
    // The name.
    private String cmdName;
    // Sub commands.
    private java.util.ArrayList subCommands = new java.util.ArrayList();
    // The list of parameters.
    private java.util.ArrayList parameters = new java.util.ArrayList();
    // the parent.
    private Command parent = null;
    // To be used to mark commands.
    private boolean marked = false; 
    
	/**
	 * transient leaves these fields out of default Java serialization; received stays -1 until
	 * setReceived is called.
	 */
	private transient boolean read = false;	
	private transient long received = -1;
    
    public Command(String cmdName) 
    {
        this(cmdName, null);
    }    
    
    public Command(String cmdName, Command parent)
    {
         this.cmdName = cmdName;
         this.parent = parent;
    }        

    /**
     * Sets the command parent.
     */
    public void setParent(Command parent) {
        this.parent = parent;      
    }
    
    /**
     * Gets the command parent.
     */
    public Command getParent() {
        return this.parent;
    }
    
    /**
     * Adds a sub command.
     */
    public void addCommand(Command command) {
        // A null child is ignored rather than added.
        if (command == null) return;
        subCommands.add(command);
        // The child's parent link is overwritten, so a command added under two parents sits in
        // both lists but points only at the last one.
        command.setParent(this);
    }
    
    /**
     * Adds a parameter.
     */
    public void addParameter(CommandParameter param) {
        parameters.add(param);
        param.setParent(this);
    }
    
    public void addParameter(String name, String value) {
        addParameter(new CommandParameter(name, value));
    }    
    
    public void addParameter(String name, boolean value) {
        addParameter(new CommandParameter(name, value));
    }        
    
    public void addParameter(String name, int value) {
        addParameter(new CommandParameter(name, value));
    }        

    public void addParameter(String name, double value) {
        addParameter(new CommandParameter(name, value));
    }        
    
    public void addParameter(String name, Number value) {
        addParameter(new CommandParameter(name, value));
    }        
    
    public void addParameter(String name, java.util.Date value) {
        addParameter(new CommandParameter(name, value));
    }   

    /**
     * Gets the command name.
     */
    public String getName() {
        return cmdName;
    }
    
    /**
     * Gets the number of parameters.
     */    
    public int numberParameters() {
        return parameters.size();
    }
    
    /**
     * Gets a parameter by index.
     */        
    public CommandParameter getParameterByIndex(int i) {
        return (CommandParameter)parameters.get(i);
    }    
    
    /**
     * Gets a parameter by name.
     */
    public CommandParameter getParameterByName(String prmName) {
        // Returns the first parameter with that name; later duplicates are never reached by this
        // lookup.
        for (int i = 0; i < parameters.size(); i++) {
            CommandParameter p = (CommandParameter)parameters.get(i);
            if (p.getName().equals(prmName)) {
                return p;
            }
        }
        return null;
    }    
    
    /**
     * Gets all parameters.
     */   
    public CommandParameter[] getParameters() {
        // Returns null, not an empty array, when there are no parameters, so callers must check
        // for null.
        if (numberParameters() == 0) return null;
        CommandParameter[] params = new CommandParameter[numberParameters()];
        for (int i = 0; i < params.length; i++) {
             params[i] = getParameterByIndex(i);
        }     
        return params;
    }    
        
    /**
     * Gets the number of sub commands.
     */        
    public int numberSubCommands() {
        return subCommands.size();
    }
    
    /**
     * Gets a sub command.
     */            
    public Command getSubCommandsByIndex(int i) {
        return (Command)subCommands.get(i);
    }    
    
    /**
     * Gets all sub commands.
     */      
    public Command[] getSubCommands() {
        // Follows the same null-when-empty rule as getParameters.
        if (numberSubCommands() == 0) return null;
        Command[] sc = new Command[numberSubCommands()];
        for (int i = 0; i < sc.length; i++) {
            sc[i] = getSubCommandsByIndex(i);
        }
        return sc;
    }
    
    /**
     * Gets sub commands by name.
     */       
    public Command[] getSubCommandsByName(String cmdName) {        
        java.util.ArrayList tmp = new java.util.ArrayList();
        for (int i = 0; i < subCommands.size(); i++) {
            Command c = (Command)subCommands.get(i);
            if (c.getName().equals(cmdName)) {
                tmp.add(c);
            }
        }
        // Also null when no sub command has the name; when several match, all are returned in
        // insertion order.
        if (tmp.size() == 0) return null;
        Command[] cmds = new Command[tmp.size()];
        for (int i = 0; i < cmds.length; i++) {
            cmds[i] = (Command)tmp.get(i);
        }
        return cmds;
    }
    
    /**
     * mark, clearMark and isMarked only set and read the flag; nothing in this class acts on it.
     */
    protected void clearMark() {
        marked = false;
    }
    
    protected void mark() {
        marked = true;
    }
    
    protected boolean isMarked() {
        return marked;
    }
    
    public void print(java.io.PrintWriter os) {
      print(os, 0);
    }
    
    /**
     * Indents by two spaces per level before printing the line.
     */
    private void nestedPrint(java.io.PrintWriter os, int level, String str) {
         for (int i = 0; i < level; i++) {
               os.print("  ");
         }
         os.println(str);
    }
        
    /**
     * Example: command a with parameter x = "1" and an empty child b, printed at level 0, gives "a
     * {", "  x = 1;", "  b {", "  }", "}" and then a blank line, since only level 0 adds one.
     */
    public void print(java.io.PrintWriter os, int level) 
    {
        nestedPrint(os, level, cmdName + " {");
        for (int i = 0; i < parameters.size(); i++) 
        {
             CommandParameter p = (CommandParameter)parameters.get(i);
             // A null value prints as "name = ;" and is also reported when METRIC logging is
             // enabled.
             if (p.getStringValue() == null)
             {
                   if (isLevelEnabled(METRIC)) {                    
                       metric("print", "Command parameter for: '" +  cmdName + "." + p.getName() + "' is null!");
                   }
                   nestedPrint(os, level + 1, p.getName() + " = " + ";");                                    
             } else 
             {
                  nestedPrint(os, level + 1, p.getName() + " = " + textToUnicode(p.getStringValue()) + ";");                                    
             }
        }
        for (int i = 0; i < subCommands.size(); i++) 
        {
            ((Command)subCommands.get(i)).print(os, level + 1);
        }
        nestedPrint(os, level, "}");
        if (level == 0) os.println();
    }
    
    // This converts the passed string into unicode
    // if the string contains any of the special characters:
    // \ ; = { } # ~
    public static final String textToUnicode(final String desc)
    {
        String newDesc = desc;
        newDesc = newDesc.replace("\\", "\\u" + StringSupport.UnicodeFormatter.charToHex('\\'));
        newDesc = newDesc.replace(";", "\\u" + StringSupport.UnicodeFormatter.charToHex(';'));
        newDesc = newDesc.replace("{", "\\u" + StringSupport.UnicodeFormatter.charToHex('{'));
        newDesc = newDesc.replace("}", "\\u" + StringSupport.UnicodeFormatter.charToHex('}'));
        newDesc = newDesc.replace("=", "\\u" + StringSupport.UnicodeFormatter.charToHex('='));
        newDesc = newDesc.replace("#", "\\u" + StringSupport.UnicodeFormatter.charToHex('#'));
        newDesc = newDesc.replace("~", "\\u" + StringSupport.UnicodeFormatter.charToHex('~'));
        return newDesc;
    }
    
    // This will take the string passed and turn Unicode values back into chars
    public static final String unicodeToText(final String desc)
    {
        String newDesc = desc;
        newDesc = newDesc.replace("\\u" + StringSupport.UnicodeFormatter.charToHex(';'), ";");
        newDesc = newDesc.replace("\\u" + StringSupport.UnicodeFormatter.charToHex('{'), "{");
        newDesc = newDesc.replace("\\u" + StringSupport.UnicodeFormatter.charToHex('}'), "}");
        newDesc = newDesc.replace("\\u" + StringSupport.UnicodeFormatter.charToHex('='), "=");
        newDesc = newDesc.replace("\\u" + StringSupport.UnicodeFormatter.charToHex('\\'), "\\");
        newDesc = newDesc.replace("\\u" + StringSupport.UnicodeFormatter.charToHex('#'), "#");
        newDesc = newDesc.replace("\\u" + StringSupport.UnicodeFormatter.charToHex('~'), "~");
        return newDesc;
    }
    
    /**
     * Prints at level 0, so the returned text ends with the blank line that print adds at top
     * level.
     */
    public String toString() {
        java.io.StringWriter writer = new java.io.StringWriter();
        print(new java.io.PrintWriter(writer));
        return writer.toString();
    }

    /**
     * @return Returns the read.
     */
    public boolean isRead() {
        return read;
    }
    /**
     * @param read The read to set.
     */
    public void setRead(boolean read) {
        this.read = read;
    }
    
    /**
     * @return Returns the received.
     */
    public long getReceived() {
        return received;
    }
    /**
     * @param received The received to set.
     */
    public void setReceived(long received) {
        this.received = received;
    }

}
