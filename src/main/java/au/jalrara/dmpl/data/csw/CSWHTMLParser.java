/*
 * Turns HTML pages into request strings by parsing each page with the Lobo HtmlParser into a DOM
 * and querying it with XPath. parseFileDownloadHTML joins the first form's action with the named
 * form inputs into an action?query string. parseFileDisclaimerHTML puts the form inputs into the
 * shared parameters field, turns the table rows into labels and text fields, and shows them in a
 * modal dialog. That dialog's Accept button checks the typed values and appends them to the same
 * field. Because the dialog is modal, parseFileDisclaimerHTML returns only after the user accepts
 * or closes it.
 */
package au.jalrara.dmpl.data.csw;

import au.jalrara.app.util.ParserUtils;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.lobobrowser.html.UserAgentContext;
import org.lobobrowser.html.parser.HtmlParser;
import org.lobobrowser.html.test.SimpleUserAgentContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class CSWHTMLParser {

	String HTMLString;
	/**
	 * Query-string pairs shared by parseFileDisclaimerHTML and the Accept button. Nothing resets
	 * it, so a second call on the same instance appends to the pairs left by the first.
	 */
	String parameters = null;

	public String parseFileDownloadHTML (String HTMLString) {
		
		this.HTMLString = HTMLString;
		
		String result = null;
		
		String action = null;
		// A local that hides the field: the download query is built fresh on each call and never
		// includes pairs gathered by parseFileDisclaimerHTML.
		String parameters = null;
		
		UserAgentContext uacontext = new SimpleUserAgentContext();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		try {
			
			// lets parse the HTML forms
			// using Lobo framework 
			DocumentBuilder builder = factory.newDocumentBuilder();
						
			// Encoding to UTF-8 bytes and decoding with the same charset hands the parser the same
			// characters that were passed in.
			ByteArrayInputStream bs = new ByteArrayInputStream(HTMLString.getBytes(StandardCharsets.UTF_8));
			Reader reader = new InputStreamReader(bs, StandardCharsets.UTF_8);
			
			// The Lobo parser fills this empty JAXP document, so the standard XPath API can query
			// the result.
			Document document = builder.newDocument();		
			HtmlParser parser = new HtmlParser(uacontext, document);
		
			parser.parse(reader);
			
			// lets look first for the form
			XPath xpath = XPathFactory.newInstance().newXPath();
	
			// Matches form elements at any depth below the root html element; only the first match
			// supplies the action.
			NodeList nodeList = (NodeList) xpath.evaluate("html//form",
		          document, XPathConstants.NODESET);
	
			int length = nodeList.getLength();
			
			if (length > 0) {
				// Lets take the first form
				Element element = (Element) nodeList.item(0);
				
				action = element.getAttribute("action");
			}
			
			// Takes inputs that are direct children of any form, not just the first. Inputs nested
			// inside a table or div within the form are not collected.
			nodeList = (NodeList) xpath.evaluate("html//form/input",
					document, XPathConstants.NODESET);
			
			parameters = appendInputs(nodeList, parameters);
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		
		// Both parts must exist. With action "get" and parameters "id=5" the result is "get?id=5".
		// When no form matched, or no input had a name, the result is null, and it is also null
		// after any caught exception.
		if (action != null && parameters != null) {
			result = action +"?" + parameters;
		}
		
		return result;
	}
	
	/**
	 * Appends "name=value" for each of the inputs to the parameters, joined by "&"; the first
	 * pair gets no leading "&". An input without a name is skipped, and one without a value is
	 * sent with an empty value.
	 */
	private static String appendInputs(NodeList inputs, String parameters) {
		for (int i = 0; i < inputs.getLength(); i++) {
			NamedNodeMap nnm = ((Element) inputs.item(i)).getAttributes();
			Node nameNode = nnm.getNamedItem("name");
			if (nameNode == null) {
				continue;
			}
			Node valNode = nnm.getNamedItem("value");
			String paramVal = valNode == null ? "" : valNode.getNodeValue();
			// Names go in unencoded and values URL-encoded. Starting from null with inputs id=5
			// and q="a b", the first pass gives "id=5" and the second "id=5&q=a+b".
			parameters = (parameters == null ? "" : parameters + "&") + nameNode.getNodeValue() + "="
					+ URLEncoder.encode(paramVal, StandardCharsets.UTF_8);
		}
		return parameters;
	}

	public String parseFileDisclaimerHTML (String HTMLString) {
		
		this.HTMLString = HTMLString;

		Vector<disclaimerComponent> disclaimerVector = new Vector<disclaimerComponent>();

		disclaimerComponent comp = null;
		
		Border bevelBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED);

		int row = -1;
		
		
		try {
			UserAgentContext uacontext = new SimpleUserAgentContext();

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			// lets parse the HTML forms
			// using Lobo framework 
			DocumentBuilder builder = factory.newDocumentBuilder();
						
			ByteArrayInputStream bs = new ByteArrayInputStream(HTMLString.getBytes(StandardCharsets.UTF_8));
			Reader reader = new InputStreamReader(bs, StandardCharsets.UTF_8);
			
			Document document = builder.newDocument();		
			HtmlParser parser = new HtmlParser(uacontext, document);
		
			parser.parse(reader);
			
			XPath xpath = XPathFactory.newInstance().newXPath();
	
			// ========= form input parameters first =========
			disclaimerVector.clear();
			
			NodeList nodeList = (NodeList) xpath.evaluate("html//form/input",
					document, XPathConstants.NODESET);
			
			// This updates the field, not a local, so pairs from an earlier call on this instance
			// stay in front of the new ones.
			parameters = appendInputs(nodeList, parameters);
			
			
			// ========= table rows next =========

			nodeList = (NodeList) xpath.evaluate("html//tr",
						document, XPathConstants.NODESET);
			
			int length = nodeList.getLength();
			
			// row starts at -1, so the first tr gets row 0. Rows with no th can move row further
			// ahead while their labels are placed.
			for (int i = 0; i < length; i++) {
				row += 1;
				Element element = (Element) nodeList.item(i);
				
				NodeList thnodeList = (NodeList) xpath.evaluate("th",
						element, XPathConstants.NODESET);
				
				int thlength = thnodeList.getLength();
				if (thlength == 0) {
					NodeList tdnodeList = (NodeList) xpath.evaluate("td/copyright2/p",
							element, XPathConstants.NODESET);

					int tdlength = tdnodeList.getLength();
					for (int j = 0; j < tdlength; j++) {
						comp = new disclaimerComponent();
						comp.setComponent(new JLabel("Copyright"));
						comp.setBold(true);
						// Post-increment: with one paragraph holding one text node, the heading
						// takes row 0, the text row 1, and row ends at 2. This row's fields then
						// go to row 2 and the next tr starts at 3.
						comp.setXY(0, row++);
						disclaimerVector.add(comp);

						Node headersNode = tdnodeList.item(j);
						NodeList headersNL = headersNode.getChildNodes();

						int headerslength = headersNL.getLength();
						for (int k = 0; k < headerslength; k++) {
							Object obj = headersNL.item(k);
							// Only children that are DOM Text nodes become labels;
							// other child nodes are skipped.
							if (obj instanceof Text) {
								Text ti = (Text) obj;
								comp = new disclaimerComponent();
								comp.setComponent(new JLabel(ti.getData()));
								comp.setBold(true);
								comp.setXY(0, row++);
								disclaimerVector.add(comp);
							}
						}
					}
				} else {
					// Header cells are placed in column 0 of the current row. The label text is
					// the value of each th's first child node.
					for (int j = 0; j < thlength; j++) {
						Element thelement = (Element) thnodeList.item(j);
						String label = thelement.getFirstChild().getNodeValue();
						comp = new disclaimerComponent();
						comp.setComponent(new JLabel(label));
						comp.setBold(true);
						comp.setXY(0, row);
						disclaimerVector.add(comp);
					}
				}
				
				// Inputs and textareas from both kinds of row go into column 1, at whatever value
				// row has reached.
				NodeList tdnodeList = (NodeList) xpath.evaluate("td/input",
						element, XPathConstants.NODESET);
				int tdlength = tdnodeList.getLength();
				for (int j = 0; j < tdlength; j++) {
					Element thelement = (Element) tdnodeList.item(j);
					String theName = thelement.getAttribute("name");
					String theSize = thelement.getAttribute("size");
					comp = new disclaimerComponent();
					// The size attribute must be integer text when present; an absent attribute
					// reads as "" and leaves the width to the JTextField default.
					JTextField jtf = theSize.isEmpty() ? new JTextField() : new JTextField(Integer.valueOf(theSize).intValue());
					jtf.setName(theName);
					jtf.setBorder(bevelBorder);
					comp.setComponent(jtf);
					comp.setXY(1, row);
					disclaimerVector.add(comp);
				}
				NodeList tanodeList = (NodeList) xpath.evaluate("td/textarea",
						element, XPathConstants.NODESET);
				int talength = tanodeList.getLength();
				for (int j = 0; j < talength; j++) {
					Element thelement = (Element) tanodeList.item(j);
					String theName = thelement.getAttribute("name");
					String theSize = thelement.getAttribute("cols");
					String theRows = thelement.getAttribute("rows");
					comp = new disclaimerComponent();
					// rows and cols must be integer text. A missing attribute reads as "", and the
					// NumberFormatException from Integer.valueOf is not caught here, so it leaves
					// the method.
					JTextArea jta = new JTextArea(Integer.valueOf(theRows).intValue(),Integer.valueOf(theSize).intValue());
					jta.setName(theName);
					jta.setBorder(bevelBorder);
					comp.setComponent(jta);
					comp.setXY(1, row);
					disclaimerVector.add(comp);
				}
			}
			
			// A throwaway frame serves as the dialog owner. displayDisclaimerDialog blocks until
			// the modal dialog closes, and only then is the frame disposed.
			JFrame owner = new JFrame();
			displayDisclaimerDialog(owner, disclaimerVector);
			owner.dispose();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}

		// Returns the field, so it includes the Accept button's pairs. If the dialog is closed
		// without Accept, only the form input pairs remain.
		return this.parameters;

	}

	public void displayDisclaimerDialog(Frame owner, Vector<disclaimerComponent> components) {

		// Keyed by component name. The labels built above have no name and are left out. Two
		// fields with the same name keep only the last one, so only that field is reset and
		// submitted.
		final Hashtable<String,JComponent> editableFields = new Hashtable<String, JComponent>();

		final JDialog jdialog = new JDialog(owner, "Disclaimer", true);

		Container contentPane = jdialog.getContentPane();
		contentPane.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		// WEST anchoring left-aligns each component in its cell, and every cell gets a 5-pixel
		// margin.
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5,5,5,5);

		Enumeration en = components.elements();
		while (en.hasMoreElements()) {
			disclaimerComponent c = (disclaimerComponent) en.nextElement();
			JComponent jc = c.getComponent();
			if (jc.getName() != null) {
				editableFields.put(jc.getName(), jc);
			}
			gbc.gridx = c.getX();
			gbc.gridy = c.getY();
			jc.setVisible(true);
			contentPane.add(jc,gbc);
		}
		
		// gbc.gridy still holds the row of the last component added, so the buttons go two rows
		// below it. For example, a last row of 6 puts Reset and Accept on row 8.
		gbc.gridy += 2;
		gbc.gridx = 0;
		JButton resetButton = new JButton("Reset");
		contentPane.add(resetButton, gbc);

		resetButton.addMouseListener(new MouseAdapter() {
			// Reacts to a mouse press, not an ActionEvent, so activating the button from the
			// keyboard does not trigger it.
			public void mousePressed (MouseEvent e) {

				// set any text field or text area back to zero length

				Enumeration en = editableFields.keys();
				while (en.hasMoreElements()) {
					Object k = en.nextElement();
					JComponent v = editableFields.get(k);
					if (v instanceof javax.swing.JTextField) {
						((javax.swing.JTextField)v).setText("");
					} else if (v instanceof javax.swing.JTextArea) {
							((javax.swing.JTextArea)v).setText("");
					}
				}
			}
		});

		
		gbc.gridx = 1;
		JButton acceptButton = new JButton("Accept");
		contentPane.add(acceptButton, gbc);

		acceptButton.addMouseListener(new MouseAdapter() {
			public void mousePressed (MouseEvent e) {

				//	scrape the fields in TextField and save them in this.parameters

				String value = null;
				// Fields are sorted into slots by substring of their name, tested in a fixed
				// order. A text field named "orgname" counts as the name, not the organisation,
				// because "name" is tested before "org".
				String emailTxt = "";
				String nameTxt = "";
				String orgTxt = "";
				String commentsTxt = "";
				String error = "";
				String fields = "";

				Enumeration en = editableFields.keys();
				while (en.hasMoreElements()) {
					value = null;
					String k = (String) en.nextElement();
					JComponent v = editableFields.get(k);
					if (v instanceof javax.swing.JTextField) {
						value = ((javax.swing.JTextField)v).getText();

						if (k.contains("email")) {
							emailTxt = value;
						} else if (k.contains("name")) {
							nameTxt = value;
						} else if (k.contains("org")) {
							orgTxt = value;
						}

					} else if (v instanceof javax.swing.JTextArea) {
						value = ((javax.swing.JTextArea)v).getText();

						if (k.contains("comments")) {
							commentsTxt = value;
						}
					}
					// Every editable field is appended, even empty ones, in Hashtable order, not
					// layout order; the typed value is encoded for the query string.
					fields += "&"+
							k + "="+ URLEncoder.encode(value, StandardCharsets.UTF_8);
				}

				// check for minimum info

				if (ParserUtils.valid(nameTxt) && ParserUtils.valid(orgTxt) && ParserUtils.valid(emailTxt)) {
					// The e-mail check is run only after name, organisation and e-mail all pass
					// ParserUtils.valid. It only looks for an "@".
					if (emailTxt.contains("@") == false) {
						error += "\nPlease use a proper e-mail address. ";
					}
				} else {
					error = "Please complete name, organisation and e-mail.";
				}

				// With an error the message box appears and the dialog stays open, so the user can
				// correct the fields and press Accept again.
				if (ParserUtils.valid(error)) {
					JOptionPane.showMessageDialog(null, error, "Disclaimer Form Error", JOptionPane.ERROR_MESSAGE);
				} else {
					// only keep the field values once the form is accepted
					if (parameters == null) {
						// Drops the leading "&" only when nothing came before. For example, "a=1"
						// followed by "&name=Jo" gives "a=1&name=Jo", while a null start gives
						// "name=Jo".
						parameters = fields.isEmpty() ? null : fields.substring(1);
					} else {
						parameters += fields;
					}
					// Disposing the dialog ends the blocking setVisible call, which lets
					// parseFileDisclaimerHTML return.
					jdialog.dispose();
				}
			}
		});
		


		jdialog.pack();

		jdialog.setLocationRelativeTo(null);

		// The dialog is modal, so this call blocks until Accept disposes the dialog or the user
		// closes it.
		jdialog.setVisible(true);

	}

	/**
	 * Pairs a Swing component with its grid cell: x is the GridBag column (0 for labels, 1 for
	 * fields) and y is the row.
	 */
	private class disclaimerComponent {
		
		String text;
		boolean bold;
		int size;
		int x = 0;
		int y = 0;
		JComponent component;
		
		
		public JComponent getComponent() {
			return component;
		}
		public void setComponent(JComponent component) {
			this.component = component;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
		public boolean isBold() {
			return bold;
		}
		public void setBold(boolean bold) {
			this.bold = bold;
		}
		public int getSize() {
			return size;
		}
		public void setSize(int size) {
			this.size = size;
		}
		public int getX() {
			return x;
		}
		public void setX(int x) {
			this.x = x;
		}
		public int getY() {
			return y;
		}
		public void setY(int y) {
			this.y = y;
		}
		
		public void setXY(int x, int y) {
			this.x = x;
			this.y = y;
		}
		
	}	// end disclaimerComponent
	
	
}
