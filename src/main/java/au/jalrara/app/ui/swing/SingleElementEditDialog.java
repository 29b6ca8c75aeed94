/*
 * A modal dialog that edits one text value and checks it before it is accepted. The datatype flags
 * pick a single-line field or a wrapping text area, and the choice is placed in a
 * JVerifiedDataPanel between a description presenter and Cancel and OK buttons. The dialog
 * registers itself as the panel's verification listener, so verifyInput runs the type, format and
 * range checks and then any extra listeners, throwing VetoException on the first failure. OK
 * stores the raw text in result; Cancel stores null. Callers read getResult once the modal dialog
 * has closed.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.app.exceptions.VetoException;
import au.jalrara.app.ui.UIConstants;
import au.jalrara.app.ui.VerificationListener;
import au.jalrara.app.util.ParserUtils;
import au.jalrara.data.Range;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.lang.reflect.Method;
import java.text.Format;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class SingleElementEditDialog extends JLoggableDialog implements ActionListener , VerificationListener,UIConstants
{
    JVerifiedDataPanel panel;
    JVerifiedDataPanel panel2;
    JButton cancel;
    JButton confirm;
    /**
     * Holds the entered text after OK, null after Cancel, and null before either is pressed.
     */
    Object result;
    /**
     * A Number subclass turns on number parsing and a Format subclass turns on format checking;
     * any other class skips the type check.
     */
    Class typelimit = null;
    /**
     * Bit flags tested with ParserUtils.isTrue, such as VALUE_SINGLE and VALUE_NUMBER.
     */
    int     datatype = VALUE_NONE;
    /**
     * Extra listeners that get the raw text after the built-in checks pass.
     */
    Collection verificationListeners=null;

   
    /**
     * Fixed dialog width, and the height step that initialise builds the dialog height from.
     */
    private static int WIDTH = 400;
    private static int HEIGHT=60;
    
    /**
     * Bounds checked by verifyInput; setRange only sets them for number content.
     */
    Range upper_lower = null;
    /**
     * Used as a Format only when typelimit is a Format subclass; otherwise its presence only
     * produces a log line.
     */
    Object limits = null;
    String label = "";
    String description = null;
    
    public SingleElementEditDialog(int type) throws HeadlessException
    {
      super();
      setModal(true);
      datatype = type;
      
      initialise();
    }
    
    public SingleElementEditDialog(Dialog owner , int type) throws HeadlessException
    {
      super(owner,true);
      datatype = type;
      initialise();
    }

    public SingleElementEditDialog(Dialog owner ,String title,int type) throws HeadlessException
    {
      super(owner,title,true);
      datatype = type;
      
      label = title;
      
      initialise();
    }

  public SingleElementEditDialog(Frame owner , int type) throws HeadlessException
  {
    super(owner,true);
    datatype = type;
    initialise();
  }

  public SingleElementEditDialog(Frame owner ,String title,int type) throws HeadlessException
  {
    super(owner,title,true);
    datatype = type;
    label = title;
    initialise();
  }
  
  public SingleElementEditDialog(Frame owner ,String title , int type , String label) throws HeadlessException
  {
    super(owner, title ,true);
    
    datatype = type;
    this.label = label;
    
    initialise();
  }


  public SingleElementEditDialog(String title,int type , String label) throws HeadlessException
  {
	  super((Frame)null,title,true);
	  datatype = type;
	
	  this.label = label;
	
	  initialise();
  }

  public SingleElementEditDialog(String title,int type , String label,String desc ) throws HeadlessException
  {
	  super((Frame)null,title,true);
	  datatype = type;
	
	  this.label = label;
	  this.description = desc;
	  
	  initialise();
  }

  
  public SingleElementEditDialog(Dialog owner ,String title , int type , String label) throws HeadlessException
  {
    super(owner, title , true);
    
    datatype = type;
    this.label = label;
    
    initialise();
  }
    
    
    protected void initialise()
    {
      setLayout(new BorderLayout());
      
      // Single-line dialogs are 3 times 60, so 180 pixels high; the text area variant adds one
      // more step, giving 240 at a width of 400.
      int height = 3*HEIGHT;

      // VALUE_SINGLE selects a single-line input field
      if(!ParserUtils.isTrue(datatype, VALUE_SINGLE))
      {
    	  JTextComponent text = new JTextArea(20,2);
    	  ((JTextArea)text).setLineWrap(true);
    	  ((JTextArea)text).setWrapStyleWord(true);
    	  
    	  panel = new JVerifiedDataPanel(text , label, true,true);

    	  height += HEIGHT;
      }
      else
      {
    	  JTextComponent text = new JTextField();
    	  
    	  panel = new JVerifiedDataPanel(text , label, true);
      }
      // The dialog verifies its own panel, so every check in verifyInput runs on the panel's
      // input.
      panel.addVerificationListener(this);
      
      SimpleDescriptionPresenter presenter = new SimpleDescriptionPresenter();
      
      getContentPane().add(presenter,BorderLayout.NORTH);
      
      // The presenter at the top shows the descriptions that the data panel sends to it.
      panel.addDescriptionPresenter( presenter );
      
      getContentPane().add(panel, BorderLayout.CENTER);
      getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
      
      this.pack();
      
      // The fixed size set here replaces the size chosen by pack.
      setSize(WIDTH, height);
      
      setPreferredSize(getSize());
      setLocation(200,100);
      setResizable(false);
      
	  this.setAlwaysOnTop(true);
	  
    }
    
    protected JComponent createButtonPanel()
    {
      JPanel p = new JPanel();
      
      cancel = new JButton("Cancel");
      cancel.addActionListener(this);
      p.add(cancel);

      confirm = new JButton(" OK ");
      confirm.addActionListener(this);
      p.add(confirm);
      
      cancel.setPreferredSize( new Dimension(80,22) );
	  confirm.setPreferredSize( new Dimension(80,22));
             
      // Cancel is registered with the panel as excluded; doCancel unregisters it before disposing.
      panel.addExcludedComponent(cancel);
      
      return p;
    }
    
    public void actionPerformed(ActionEvent e)
    {
      if(e.getSource() == cancel)
        doCancel();
      else if(e.getSource() == confirm)
        doConfirm();
    }
    
  public void addVerificationListener(VerificationListener l)
  {
    panel.addVerificationListener(l);

  }

  public void removeVerificationListener(VerificationListener l)
  {
    panel.removeVerificationListener(l);

  }
  
  /**
   * String.valueOf turns a null argument into the text "null".
   */
  public void setContent(Object v)
  {
    ((JTextComponent)panel.getComponent()).setText(String.valueOf(v));
  }

  /**
   * Sets the label shown by the data panel instead of the component name.
   */
  @Override
  public void setName(String n)
  {
    panel.setLabel(n);
  }
  
  public void setUnit(String n)
  {
	  panel.setUnit( n );
  }
  
  public void setDescription(String n)
  {
	  panel.setDescription( n );
  }
  
  
  /**
   * Only allowed when datatype has VALUE_NUMBER; otherwise an IllegalArgumentException is thrown
   * and the old range is kept.
   */
  public void setRange(Range r)
  {
	// VALUE_NUMBER marks numeric content
	if(ParserUtils.isTrue(datatype, VALUE_NUMBER))
		upper_lower = r;
	else
		throw new IllegalArgumentException("Attmpting to set a number range as limits for a not a number content!");
  }
  
  public void setLimits(Object r)
  {
	  limits =r;
  }

  public Object getResult()
  {
    return result;
  }

  @Override
  public void vetoableChange( PropertyChangeEvent evt )
          throws PropertyVetoException
  {
    this.verifyInput( evt.getNewValue() );
  }

  /**
   * Checks the text currently in the panel's component rather than the passed object, and returns
   * 0 only if every check passes.
   */
  @Override
  public int verifyInput( Object o )
          throws VetoException
  {
	Method m =null;
    
    String t = ((JTextComponent)panel.getComponent()).getText();
    	
    if(limits != null)
    	log("checking on limits" , INFO);

    if(typelimit != null)
    {
    	// For Number types, a public static valueOf(String) is looked up by reflection; for
    	// Integer, the text "12a" makes the call throw, which turns into a veto.
    	if(Number.class.isAssignableFrom( typelimit) )
		{
		    try
		    {
		    	Class[] param = new Class[1];
		    	param[0] = String.class;

		    	m= typelimit.getMethod("valueOf",  param );
		    }
		    catch(Exception e)
		    {
		    	// If the lookup fails, the error is logged and m stays null, so no number check
		    	// happens here and the range check falls back to Double.
		    	error(e);
		    }
		    
		    if(m != null)
		    {
		        try
		        {
		        	String[] args = new String[1];
		        	args[0] = t;
		        	
		        	m.invoke(null, args);
		        }
		        catch(Exception e)
		        {
		          throw new VetoException("Content does not appear to be a number!");
		        }
		    }
		}
		
		else if(Format.class.isAssignableFrom( typelimit) )
		  {
			  // Format checking needs limits to be a Format; the parse exception is turned into a
			  // veto that names the expected pattern.
			  if(limits != null && limits instanceof Format)
			  {
				  try
			        {
			        
			        	((Format)limits).parseObject(t);
			        }
			        catch(Exception e)
			        {
			        	
			        	// SimpleDateFormat and MessageFormat report their pattern, while other
			        	// formats such as DecimalFormat report only their simple class name.
			        	String pattern = limits.getClass().getSimpleName();
			        	
			        	if(limits instanceof SimpleDateFormat)
			        	{
			        		pattern = ((SimpleDateFormat)limits).toPattern();
			        	}
			        	else if(limits instanceof NumberFormat)
			        	{
			        		// keeps the class name as pattern
			        	}
			        	else if(limits instanceof MessageFormat)
			        	{
			        		pattern = ((MessageFormat)limits).toPattern();
			        	}
			        	
			        	throw new VetoException("Content does not appear to be of required format: "+pattern);
			        }
			  }
		  }
    }

    if(upper_lower != null)
    {
    	log("checking on range" , INFO);
    	
      Number d;
      
      try
      {
    	  // The range check parses with the same valueOf method found above when there is one,
    	  // otherwise with Double.valueOf.
    	  if(m != null)
    	  {
    		  String[] args = new String[1];
    		  args[0] = t;
      
    		  d = (Number)m.invoke(null, args);
    	  }
    	  else
    		  d = Double.valueOf(t);
      }
      catch(Exception e)
      {
        throw new VetoException("Content does not appear to be a number!");
      }
      
      if(!upper_lower.inRange(d.doubleValue()))
      {
        // The bounds are cast to int in the message, so a range of 0.5 to 9.5 is shown as 0 and 9.
        throw new VetoException(this,"The value is restricted and must be equal or more than "+(int)upper_lower.getLower()+" and equal or less than "+(int)upper_lower.getUpper());
      }
    }

    // Each extra listener receives the raw text; any of them can veto by throwing.
    if(verificationListeners != null)
    {
      Iterator it = verificationListeners.iterator();

      while(it.hasNext())
      {
        ( (VerificationListener) it.next()).verifyInput(t);
      }
    }

    return 0;
  }


  protected void doConfirm()
  {
    // The result is the unparsed text, even for number content.
    result =((JTextComponent)panel.getComponent()).getText();
    
    setVisible(false);
    dispose();
  }

  protected void doCancel()
  {
    result = null;
    setVisible(false);
    panel.removeExcludedComponent(cancel);
    dispose();
  }

public Class getTypeLimit()
{
	return typelimit;
}

/**
 * The class set here decides which branch of verifyInput runs, as described for the typelimit
 * field.
 */
public void setTypeLimit( Class typelimit )
{
	this.typelimit = typelimit;
}

public void setVerificationListeners( Collection verificationListeners )
{
	this.verificationListeners = verificationListeners;
}


}
