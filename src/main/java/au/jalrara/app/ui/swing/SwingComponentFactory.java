/*
 * Builds and wires the Swing components of a descriptor-driven UI, choosing each piece from an
 * integer UI type taken from UIConstants. Images and icons are loaded once and cached through the
 * inherited add and element calls: a BufferedImage is kept under its bare name and the ImageIcon
 * wrapping it under the same name with the "ICON_" prefix. Layout goes in stages:
 * createHostContainer makes the outer host for a type, createContainer makes the inner containers,
 * addToHostContainer and addToContainer place things by type, and addjustLabels then aligns label
 * and unit widths. The class also maps types to components, accessors and classes, builds actions,
 * and shows a single-value edit dialog.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.ui.ButtonAction;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.ui.JLoggablePanel;
import au.jalrara.app.ui.UIConstants;
import au.jalrara.app.ui.VerificationListener;
import au.jalrara.app.ui.factory.ApplicationAssembler;
import au.jalrara.app.ui.factory.IComponentDescriptor;
import au.jalrara.app.ui.factory.IDescriptionPresenter;
import au.jalrara.app.util.Manager;
import au.jalrara.app.util.NetIOUtils;
import au.jalrara.app.util.ParserUtils;
import au.jalrara.app.util.containers.LoggableVector;
import au.jalrara.data.Range;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;

public class SwingComponentFactory extends Manager implements UIConstants {
	/**
	 * Resource prefixes searched by createImage after the direct class-relative lookup; the
	 * constructor copies them into imagePaths, so changes made after the shared instance exists do
	 * not affect its search.
	 */
	public static String[] DEFAULTIMAGEPATH = { "au/jalrara/images/",
			"au/jalrara/app/ui/images/" }; // register here default image
											// locations inside the jar file,
											// system jar file...
	public static String ICONPREFIX = "ICON_"; // prefix for cached icon names

	/**
	 * The four types that createHostContainer and createContainer handle by name; any other type
	 * gets a plain JLoggablePanel from both.
	 */
	public static final int[] VALIDUITYPES = new int[] { SwingComponentFactory.UI_TPANE,
			SwingComponentFactory.UI_TREE, SwingComponentFactory.UI_LIST,
			SwingComponentFactory.UI_DIALOG };
	/**
	 * Applied by addToTaskPane to every task pane it adds; DEFAULT_EXPANDED is inverted because
	 * the pane API takes a collapsed flag.
	 */
	public static boolean DEFAULT_EXPANDED = true;
	public static boolean DEFAULT_ANIMATED = false;
	public static boolean DEFAULT_SCOLL_ON_DEMAND = true;
	public static boolean DEFAULT_AUTOSCOLL = true;

	/**
	 * Ordered and duplicate-free; the order of entries is the order in which createImage probes
	 * them.
	 */
	protected Vector<String> imagePaths = new Vector<String>(); // specific
																// locations
																// here

	private static SwingComponentFactory _THIS = null; // singleton

	/**
	 * The defaults go in first, then the paths from GUIUtilities.getImagePath; the contains checks
	 * keep duplicates out, so each prefix is probed only once.
	 */
	protected SwingComponentFactory() { // singleton
		for (int i = 0; i < DEFAULTIMAGEPATH.length; i++) {
			if (!imagePaths.contains(DEFAULTIMAGEPATH[i])) {
				imagePaths.add(DEFAULTIMAGEPATH[i]);
			}
		}
		String[] paths = GUIUtilities.getImagePath();
		for (int i = 0; i < paths.length; i++) {
			if (!imagePaths.contains(paths[i])) {
				imagePaths.add(paths[i]);
			}
		}
	}

	/**
	 * Builds the shared instance on the first call and returns that same instance on every later
	 * call.
	 */
	public static SwingComponentFactory getInstance() { // for singleton
		return (_THIS == null ? (_THIS = new SwingComponentFactory()) : _THIS);
	}
	
	public static Component create(IComponentDescriptor descriptor) {
		return null;
	}

	/**
	 * Passes no default name, so the path itself becomes the cache key.
	 */
	public ImageIcon getIconByPath(String path) {
		return getIconByPath(path, null);
	}

	/**
	 * The key is defaultname, or the path when isValid rejects defaultname, and it is normalised
	 * to carry the "ICON_" prefix. With path "save.png" and no default name, the icon cache is
	 * checked under "ICON_save.png". On a miss, getImageByPath loads the image and caches it under
	 * "save.png", and the icon wrapping it is cached under "ICON_save.png". Any exception, such as
	 * a name bound to a non-icon, is passed to error, and whatever icon was built before the
	 * failure is returned, usually null.
	 */
	public ImageIcon getIconByPath(String path, String defaultname) {
		if (!isValid(defaultname)) {
			defaultname = path;
		}
		ImageIcon icon = null;
		try {
			if (defaultname.startsWith(ICONPREFIX)) {
				icon = getIconByName(defaultname);
			} else {
				icon = getIconByName(ICONPREFIX + defaultname);
			}
			if (icon != null) {
				return icon;
			}
			// Receives the same key, and strips the prefix itself, so the image and the icon share
			// one base name.
			BufferedImage image = getImageByPath(path, defaultname);
			if (image != null) {
				icon = new ImageIcon(image);
				if (defaultname.startsWith(ICONPREFIX)) {
					this.add(defaultname, icon);
				} else {
					this.add(ICONPREFIX + defaultname, icon);
				}
				return icon;
			} else {
				return null;
			}
		} catch (Exception e) {
			error(e);
		}
		return icon;
	}

	/**
	 * Uses the unprefixed key, so an image never collides with its icon entry. Only a non-null
	 * image from createImage is cached, so a failed load is retried on the next call. Exceptions,
	 * including a missing file at createImage's last step, are reported and give null.
	 */
	public BufferedImage getImageByPath(String path, String defaultname) {
		if (!isValid(defaultname)) {
			defaultname = path;
		}
		BufferedImage icon = null;
		try {
			if (defaultname.startsWith(ICONPREFIX)) {
				icon = getImageByName(defaultname.substring(ICONPREFIX
						.length()));
			} else {
				icon = getImageByName(defaultname);
			}
			if (icon == null) {
				icon = createImage(path);
				if (icon != null) {
					if (defaultname.startsWith(ICONPREFIX)) {
						this.add(defaultname.substring(ICONPREFIX.length()),
								icon);
					} else {
						this.add(defaultname, icon);
					}
				}
			}
		} catch (Exception e) {
			error("getImageByPath: " + path, e, true);
		}
		return icon;
	}

	/**
	 * Looks the name up without the prefix. The name must be bound to a BufferedImage or to
	 * nothing; a binding to any other type throws IllegalArgumentException instead of returning
	 * null.
	 */
	public BufferedImage getImageByName(String name) {
		Object element = element(name.startsWith(ICONPREFIX) ? name
				.substring(ICONPREFIX.length()) : name);
		if (element == null) {
			return null;
		} else if (!(element instanceof BufferedImage)) {
			throw new IllegalArgumentException("Object with name: " + name
					+ " is not of requested type BufferedImage!");
		}
		return (BufferedImage) element;
	}

	/**
	 * Looks the name up with the prefix added if absent; throws when the binding is not an
	 * ImageIcon.
	 */
	public ImageIcon getIconByName(String name) {
		Object element = element(name.startsWith(ICONPREFIX) ? name
				: (ICONPREFIX + name));
		if (element == null) {
			return null;
		} else if (!(element instanceof ImageIcon)) {
			throw new IllegalArgumentException("Object with name: " + name
					+ " is not of requested type ImageIcon!");
		}
		return (ImageIcon) element;
	}

	/**
	 * Tries three sources in order and returns the first that decodes. First the path is resolved
	 * relative to this class through Class.getResource; then each imagePaths prefix is joined to
	 * the path by NetIOUtils.conformPath and resolved through the application class loader; last
	 * the path is read as a file. ImageIO.read gives null for content it cannot decode, so the
	 * code falls through to the next source.
	 */
	protected BufferedImage createImage(String path) throws Exception {
		URL imgURL = SwingComponentFactory.class.getResource(path);
		BufferedImage image = null;
		if (imgURL != null) {
			image = ImageIO.read(imgURL);
			if (image != null) {
				return image;
			}
		}
		for (int i = 0; i < imagePaths.size(); i++) {
			imgURL = ApplicationManager
					.getClassLoader().getResource(
							NetIOUtils.conformPath(imagePaths.elementAt(i),
									path));
			if (imgURL != null) {
				image = ImageIO.read(imgURL);
				if (image != null) {
					return image;
				}
			}
		}
		// ImageIO.read(File) throws IIOException when the file cannot be read, so a path found
		// nowhere ends here with an exception, not null.
		image = ImageIO.read(new File(path));
		return image;
	}

	/**
	 * A dialog host is a LoggableVector of pages rather than a Swing container; addToHostContainer
	 * matches it with addToWizardList.
	 */
	public Object createHostContainer(int type) {
		if (type == UI_TPANE) {
			return new JTabbedPane();
		} else if (type == UI_TREE) {
			return (new JTree(new DefaultMutableTreeNode()));
		} else if (type == UI_LIST) {
			return new JXTaskPaneContainer();
		} else if (type == UI_DIALOG) {
			return (new LoggableVector<JComponent>());
		}
		return new JLoggablePanel();
	}

	/**
	 * The tab-pane container uses a vertical BoxLayout, and addToTabPane(JComponent, ...) and
	 * addjustLabelsTabPane both detect it by that layout. A dialog page is a vertical panel
	 * wrapped in a SimpleDescriptionPresenter.
	 */
	public Object createContainer(int type) {
		if (type == UI_TPANE) {
			JLoggablePanel tpanel = (new JLoggablePanel());
			tpanel.setLayout(new BoxLayout(tpanel, BoxLayout.Y_AXIS));
			return tpanel;
		} else if (type == UI_TREE) {
			return new DescriptorTreeElement();
		} else if (type == UI_LIST) {
			return new JXTaskPane();
		} else if (type == UI_DIALOG) {
			JLoggablePanel dpanel = new JLoggablePanel();
			dpanel.setLayout(new BoxLayout(dpanel, BoxLayout.Y_AXIS));
			return new SimpleDescriptionPresenter(dpanel);

		}
		return new JLoggablePanel();
	}

	/**
	 * The flags are tested in the order TPANE, TREE, LIST, DIALOG, and the first match wins; the
	 * casts pick the host-level overloads. If host or addition is not of the class the type
	 * expects, the resulting ClassCastException is caught, passed to error, and false is returned.
	 */
	public boolean addToHostContainer(int type, Object host, Object addition, String title) {
		Exception e = null;
		try {
			if (ParserUtils.isTrue(type, UI_TPANE)) {
				return addToTabPane((JTabbedPane) host, (JComponent) addition, title);
			} else if (ParserUtils.isTrue(type, UI_TREE)) {
				return addToTree((JTree) host, addition, title);
			} else if (ParserUtils.isTrue(type, UI_LIST)) {
				return addToTaskPane((JXTaskPaneContainer) host, (JXTaskPane) addition, title);
			} else if (ParserUtils.isTrue(type, UI_DIALOG)) {
				return addToWizardList((Collection) host, addition, title);
			}
			((JComponent) host).add((Component) addition);
			return true;
		} catch (Exception ee) {
			e = ee;
		}
		error(e);
		return false;
	}
	
	/**
	 * Makes the label and unit columns of stacked JVerifiedDataPanel children line up by giving
	 * every such panel the largest label width and the largest unit width found. For example,
	 * label widths 40, 65 and 52 all become 65. It acts only when the first child is a
	 * JVerifiedDataPanel; children of other types are skipped. Immutable containers are left
	 * alone, and tab-pane containers are handled by addjustLabelsTabPane.
	 */
	public void addjustLabels(int type, Object container) {
		if (ParserUtils.isTrue(type, UI_INMUTABLE)) {
			return; // nothing to do!
		} else if (ParserUtils.isTrue(type, UI_TPANE)) {
			addjustLabelsTabPane((JComponent) container);
			return;
		} else if (container instanceof JComponent) {
			JComponent cc = (JComponent) container;
			int elements = cc.getComponentCount();
			if (elements == 0) { // nothing to do here
				return;
			}
			if (cc.getComponent(0) instanceof JVerifiedDataPanel) {
				JVerifiedDataPanel panel = (JVerifiedDataPanel) cc.getComponent(0);
				// The first panel seeds the extremes, so the scan starts at index 1; the minima
				// are only traced.
				double maxlabelwidth = 0;
				double minlabelwidth = 0;
				double maxunitwidth = 0;
				double minunitwidth = 0;
				int count = 1;
				minlabelwidth = panel.getLabelWidth();
				maxlabelwidth = panel.getLabelWidth();
				maxunitwidth = panel.getUnitWidth();
				minunitwidth = panel
						.getUnitWidth();
				for (int i = 1; i < elements; i++) {
					if (cc.getComponent(i) instanceof JVerifiedDataPanel) {
						panel = (JVerifiedDataPanel) cc.getComponent(i);
						double tl = panel.getLabelWidth();
						double tu = panel.getUnitWidth();
						if (tl > maxlabelwidth) {
							maxlabelwidth = tl;
						}
						if (tl < minlabelwidth) {
							minlabelwidth = tl;
						}
						if (tu > maxunitwidth) {
							maxunitwidth = tu;
						}
						if (tu < minunitwidth) {
							minunitwidth = tu;
						}
						count++;
					}
				}
				trace("addjustLabels","Min/Max label width: " + minlabelwidth + "/"
						+ maxlabelwidth + "     unit width: " + minunitwidth
						+ "/" + maxunitwidth);
				// A second pass is needed because the maxima are final only after every child has
				// been seen.
				for (int i = 0; i < elements; i++) {
					if (cc.getComponent(i) instanceof JVerifiedDataPanel) {
						panel = (JVerifiedDataPanel) cc.getComponent(i);
						panel.setLabelUnitWidth(maxlabelwidth, maxunitwidth);
					}
				}
				return;
			}
		}
	}

	/**
	 * Each child of a BoxLayout container is the BorderLayout wrapper built by addToTabPane, whose
	 * components are in add order: spacer, addition, spacer. Index 1 is therefore the real panel.
	 * A child that is not a JComponent, or that has fewer than two components, throws. Containers
	 * with any other layout hold their panels directly and are handed to addjustLabels.
	 */
	public void addjustLabelsTabPane(JComponent cc) {
		int elements = cc.getComponentCount();
		if (elements == 0) { // nothing to do here
			return;
		}
		if (cc.getLayout() instanceof BoxLayout) {
			JComponent c = (JComponent) ((JComponent) cc.getComponent(0))
					.getComponent(1);
			if (c instanceof JVerifiedDataPanel) {
				JVerifiedDataPanel panel = (JVerifiedDataPanel) c;
				double maxlabelwidth = 0;
				double minlabelwidth = 0;
				double maxunitwidth = 0;
				double minunitwidth = 0;
				int count = 1;
				minlabelwidth = panel.getLabelWidth();
				maxlabelwidth = panel.getLabelWidth();
				maxunitwidth = panel.getUnitWidth();
				minunitwidth = panel
						.getUnitWidth();
				for (int i = 1; i < elements; i++) {
					c = (JComponent) ((JComponent) cc.getComponent(i))
							.getComponent(1);
					if (c instanceof JVerifiedDataPanel) {
						panel = (JVerifiedDataPanel) c;
						double tl = panel.getLabelWidth();
						double tu = panel.getUnitWidth();
						if (tl > maxlabelwidth) {
							maxlabelwidth = tl;
						}
						if (tl < minlabelwidth) {
							minlabelwidth = tl;
						}
						if (tu > maxunitwidth) {
							maxunitwidth = tu;
						}
						if (tu < minunitwidth) {
							minunitwidth = tu;
						}
						count++;
					}
				}
				trace("addjustLabels","Min/Max label width: " + minlabelwidth + "/"
						+ maxlabelwidth + "     unit width: " + minunitwidth
						+ "/" + maxunitwidth);
				for (int i = 0; i < elements; i++) {
					c = (JComponent) ((JComponent) cc.getComponent(i))
							.getComponent(1);
					if (c instanceof JVerifiedDataPanel) {
						panel = (JVerifiedDataPanel) c;
						panel.setLabelUnitWidth(maxlabelwidth, maxunitwidth);
					}
				}
				return;
			}
		} else {
			// UI_LIST is passed instead of the caller's type so that addjustLabels scans the
			// direct children rather than coming back here.
			addjustLabels(UI_LIST, cc);
		}
	}

	/**
	 * Immutable types succeed without adding anything. Otherwise dispatch follows
	 * addToHostContainer, but the casts select the container-level overloads (for example
	 * JComponent and MutableTreeNode hosts), and constraints are passed through to them.
	 */
	public boolean addToContainer(int type, Object host, Object addition, Object constraints) {
		Exception e = null;
		try {
			if (ParserUtils.isTrue(type, UI_INMUTABLE)) {
				return true; // immutable objects wont be added
			}
			if (ParserUtils.isTrue(type, UI_TPANE)) {
				return addToTabPane((JComponent) host, (JComponent) addition, constraints);
			} else if (ParserUtils.isTrue(type, UI_TREE)) {
				return addToTree((MutableTreeNode) host, addition, constraints);
			} else if (ParserUtils.isTrue(type, UI_LIST)) {
				return addToTaskPane((JXTaskPane) host, (JComponent) addition, constraints);
			} else if (ParserUtils.isTrue(type, UI_DIALOG)) {
				return addToWizard((JComponent) host, (JComponent) addition, constraints);
			}
			( (JComponent) host).add((Component) addition);
			return true;
		} catch (Exception ee) {
			e = ee;
		}
		error(e);
		return false;
	}

	/**
	 * Takes the larger of the current and preferred size of each Component, separately for width
	 * and height, and returns the maximum over all of them; other objects are skipped, and an
	 * empty vector gives 0 x 0. For example, a panel sized 100x50 with preferred size 120x40 and
	 * another sized 90x80 with preferred size 80x70 give 120x80.
	 */
	public Dimension getContainerPreferredSize(
			int type, Vector containers) {
		int width = 0;
		int height = 0;
		for (int i = 0; i < containers.size(); i++) {
			Object o = containers.elementAt(i);
			if (o instanceof Component) {
				Component c = (Component) o;
				if (width < c.getWidth()) {
					width = c.getWidth();
				}
				if (width < c.getPreferredSize().width) {
					width = c.getPreferredSize().width;
				}
				if (height < c.getHeight()) {
					height = c.getHeight();
				}
				if (height < c.getPreferredSize().height) {
					height = c.getPreferredSize().height;
				}
			}
		}
		return new Dimension(width, height);
	}

	/**
	 * The addition is wrapped in a scroll pane whose bars appear only when needed;
	 * JTabbedPane.add(Component, Object) uses a String constraint as the tab title.
	 */
	protected boolean addToTabPane(JTabbedPane host, JComponent addition, String title) {
		JScrollPane pane = new JScrollPane();
		pane.getViewport().add(addition);
		pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		host.add(pane, title);
		return true;
	}

	protected boolean addToTree(JTree host, Object addition, String title) {
		// The root is cast to DefaultMutableTreeNode, which holds for trees made by
		// createHostContainer. Nodes are appended directly; descriptors go through the node-level
		// overload with null constraints, so they are appended at the end. Anything else returns
		// false.
		DefaultMutableTreeNode root = ((DefaultMutableTreeNode) host.getModel().getRoot());
		if (addition instanceof MutableTreeNode) {
			root.add((MutableTreeNode) addition);
			return true;
		} else if (addition instanceof IComponentDescriptor) {
			return addToTree(root, addition, null);
		}
		return false;
	}

	/**
	 * The title is set only when it differs. Collapse, scrolling and animation defaults are
	 * applied after the pane is added. The content pane is validated so that child bounds are
	 * current, then it is grown to reach the lowest child bottom: with children ending at 30 and
	 * 95 and a pane height of 80, its size and preferred height become 95.
	 */
	protected boolean addToTaskPane(JXTaskPaneContainer host, JXTaskPane addition, String title) {
		if (addition.getTitle() == null || !addition.getTitle().equals(title)) {
			addition.setTitle(title);
		}
		host.add(addition);
		addition.setCollapsed(!DEFAULT_EXPANDED);
		addition.setScrollOnExpand(DEFAULT_SCOLL_ON_DEMAND);
		host.setAutoscrolls(DEFAULT_AUTOSCOLL);
		addition.setAnimated(DEFAULT_ANIMATED);
		int componentCount = addition.getContentPane().getComponentCount();
		int lastYH = 0;
		Container pane = addition.getContentPane();
		pane.validate();
		int totalheight = pane.getHeight();
		for (int i = 0; i < componentCount; i++) {
			Component c = pane.getComponent(i);
			if (lastYH < (c.getY() + c.getHeight())) {
				lastYH = (c.getY() + c.getHeight());
			}
		}
		if (totalheight < lastYH) {
			pane.setSize(new Dimension(pane.getWidth(), lastYH));
			pane.setPreferredSize(new Dimension(pane.getWidth(), lastYH));
		}
		return true;
	}

	// TODO deal better with that
	protected boolean addToWizardList(Collection host, Object addition, String title) {
		// Appends the page to the collection created for dialog hosts and returns true whatever
		// Collection.add reports.
		host.add(addition);
		return true;
	}

	/**
	 * For a GridLayout host, rows are added ahead of need: when the count reaches rows minus one,
	 * rows become count plus two. With 3 rows and 2 children, rows become 4 before the third child
	 * goes in. In a BoxLayout host, the addition is wrapped between two empty labels in a
	 * BorderLayout panel, which is the shape addjustLabelsTabPane expects.
	 */
	protected boolean addToTabPane(JComponent host, JComponent addition, Object constraints) {
		if (host.getLayout() instanceof GridLayout) {
			if (host.getComponentCount() >= (((GridLayout) host.getLayout()).getRows() - 1)) {
				((GridLayout) host.getLayout()).setRows(host.getComponentCount() + 2);
			}
		} else if (host.getLayout() instanceof BoxLayout) {
			JPanel panel = new JPanel(new BorderLayout(2, 2));
			panel.add(new JLabel(), BorderLayout.NORTH);
			panel.add(addition, BorderLayout.CENTER);
			panel.add(new JLabel(), BorderLayout.SOUTH);
			host.add(panel, constraints);
			return true;
		}
		host.add(addition, constraints);
		return true;
	}

	/**
	 * A Number constraint gives the insert index; otherwise the child is appended. Descriptors are
	 * tested before tree nodes, so a descriptor that is also a node is still wrapped in a
	 * DescriptorTreeElement. Its data panel wraps the descriptor itself when it is a JComponent,
	 * or else comes from extractPanel.
	 */
	protected boolean addToTree(MutableTreeNode host, Object addition, Object constraints) {
		int pos = host.getChildCount();
		if (constraints != null && constraints instanceof Number) {
			pos = ((Number) constraints).intValue();
		}
		if (addition instanceof IComponentDescriptor) {
			DescriptorTreeElement element = new DescriptorTreeElement();
			element.setDescriptor((IComponentDescriptor) addition);
			if (addition instanceof JComponent) {
				element.setDataPanel(new JOpenPanel((JComponent) addition));
			} else {
				element.setDataPanel(extractPanel((IComponentDescriptor) addition));
			}
			host.insert(element, pos);
			return true;
		} else if (addition instanceof MutableTreeNode) {
			host.insert((MutableTreeNode) addition, pos);
			return true;
		}
		return false;
	}

	/**
	 * Passes straight through to the task pane's add, constraints included.
	 */
	protected boolean addToTaskPane(JXTaskPane host, JComponent addition, Object constraints) {
		host.add(addition, constraints);
		return true;
	}

	/**
	 * BoxLayout hosts are tested first, then SimpleDescriptionPresenter hosts; both get the
	 * addition inside a BorderLayout(5, 5) panel between empty labels. Any other host receives the
	 * addition as it is.
	 */
	protected boolean addToWizard(JComponent host, JComponent addition, Object constraints) {
		if (host.getLayout() instanceof BoxLayout) {
			JPanel panel = new JPanel(new BorderLayout(5, 5));
			panel.add(new JLabel(), BorderLayout.NORTH);
			panel.add(addition, BorderLayout.CENTER);
			panel.add(new JLabel(), BorderLayout.SOUTH);
			host.add(panel, constraints);
			return true;
		} else if (host instanceof SimpleDescriptionPresenter) {
			JPanel panel = new JPanel(new BorderLayout(5, 5));
			panel.add(new JLabel(), BorderLayout.NORTH);
			panel.add(addition, BorderLayout.CENTER);
			panel.add(new JLabel(), BorderLayout.SOUTH);
			host.add(panel, constraints);
			return true;
		} else {
			host.add(addition, constraints);
			return true;
		}
	}

	/**
	 * A data type of 0 yields a JParentPanel whatever the UI type. Within the list and text
	 * families only the exact types listed are accepted, and any other member throws
	 * IllegalArgumentException naming the type and the descriptor. After that the flags are tested
	 * in the order immutable, prototype, collection, complex, and null is returned when none
	 * matches.
	 */
	protected JDataPanel extractPanel(IComponentDescriptor descriptor) {
		if (descriptor.getDataType() == 0) {
			return new JParentPanel();
		}
		if (ApplicationAssembler.isType(descriptor.getUIType(), UI_LIST)) {
			if (descriptor.getUIType() == UI_SELECTION) {
				return new JSelectionPanel();
			} else if (descriptor.getUIType() == UI_MLIST) {
				return new JListPanel();
			} else {
				throw new IllegalArgumentException("Dont know what todo with UI LIST type: "
						+ descriptor.getUIType() + " [" + descriptor.getName()
						+ "]");
			}
		}
		if (ApplicationAssembler.isType(descriptor.getUIType(), UI_TEXT)) {
			if (descriptor.getUIType() == UI_TEXT) {
				return new JValuePanel();
			} else if (descriptor.getUIType() == UI_TTEXT) {
				return new JTwoValuePanel();
			} else if (descriptor.getUIType() == UI_TEXTAREA) {
				return new JAreaPanel();
			} else {
				throw new IllegalArgumentException("Dont know what todo with UI TEXT type: "
						+ descriptor.getUIType() + " [" + descriptor.getName()
						+ "]");
			}
		}
		if (ParserUtils.isTrue(descriptor.getUIType(), UI_INMUTABLE)) {
			return new JLabelPanel();
		}
		if (ParserUtils.isTrue(descriptor.getUIType(), UI_PROTOTYPE)) {
			return new JParentPanel();
		}
		if (ParserUtils.isTrue(descriptor.getUIType(), UI_COLLECTION)) {
			return new JParentPanel();
		}
		if (ParserUtils.isTrue(descriptor.getUIType(), UI_COMPLEX)) {
			return new JOpenPanel();
		}
		return null;
	}

	/**
	 * The type is narrowed to int only for the family tests, while the exact comparisons use the
	 * full long. The list and text families are tested before the button, immutable and other
	 * flags, so a family member that matches no branch throws even if it also carries a later
	 * flag.
	 */
	public JComponent extractComponent(long type) {
		if (type == 0) {
			return new JLoggablePanel();
		}
		if (ApplicationAssembler.isType( (int) type, UI_LIST)) {
			if (type == UI_SELECTION) {
				return new JComboBox();
			} else if (type == UI_MLIST) {
				return new JList();
			} else if (ParserUtils.isTrue(type, UI_MULTIPLE)) {
				return new JList();
			} else if (ParserUtils.isTrue(type, UI_LIST)) {
				return new JList();
			} else {
				throw new IllegalArgumentException("Dont know what todo with UI LIST type: "
						+ type + " ");
			}
		}
		if (ApplicationAssembler.isType( (int)type, UI_TEXT)) {
			if (type == UI_TEXT) {
				return new JTextField();
			} else if (type == UI_TTEXT) {
				return new JList();
			} else if (type == UI_TEXTAREA) {
				return new JLoggableTextArea(true, true);
			} else if (ParserUtils.isTrue(type, UI_COLLECTION)) {
				return new JEnumList();
			} else {
				throw new IllegalArgumentException("Dont know what todo with UI TEXT type: "
						+ type + " ");
			}
		}
		
		if (ParserUtils.isTrue(type, UI_BUTTON)) {
			return new JButtonGroup((int) type);
		}
		if (ParserUtils.isTrue(type, UI_INMUTABLE)) {
			return new JLabel();
		}
		if (ParserUtils.isTrue(type, UI_TABLE)) {
			return new JXTable();
		}
		if (ParserUtils.isTrue(type, UI_PROTOTYPE)) {
			return new JLoggablePanel();
		}
		if (ParserUtils.isTrue(type, UI_COLLECTION)) {
			return new JLoggablePanel();
		}
		if (ParserUtils.isTrue(type, UI_COMPLEX)) {
			return new JLoggablePanel();
		}
		return null;
	}

	/**
	 * A list-family type must be exactly SELECTION, MLIST or LIST, so other list types throw here
	 * even though extractComponent accepts them. Every text-family type shares
	 * TextComponentAccessor, and 0 or an unmatched type returns null.
	 */
	public UIComponentAccessor extractComponentAccessor(long type) {
		if (type == 0) {
			return null;
		}
		if (ApplicationAssembler.isType( (int)type, UI_LIST)) {
			if (type == UI_SELECTION) {
				return new ListComponentAccessor(type);
			} else if (type == UI_MLIST) {
				return new ListComponentAccessor(type);
			} else if (type == UI_LIST) {
				return new ListComponentAccessor(type);
			} else {
				throw new IllegalArgumentException("Dont know what todo with UI LIST type: "
						+ type + " ");
			}
		}
		if (ApplicationAssembler.isType( (int) type, UI_TEXT)) {
			return new TextComponentAccessor(type);
		}
		if (ParserUtils.isTrue(type, UI_BUTTON)) {
			return new ButtonComponentAccessor();
		}
		return null;
	}

	/**
	 * Turns the input into a String array for ButtonAction: a String is split on commas by
	 * ParserUtils.split, a Collection is taken in iterator order, and an array, primitive or not,
	 * is read through reflection. Elements go through String.valueOf, so an int[] {1, 2} becomes
	 * "1" and "2", and null elements become "null". Any other object becomes a single element.
	 */
	public Action createAction(Object data) {
		String[] parts = null;
		if (data == null) {
			return null;
		} else if (data instanceof String) {
			parts = ParserUtils.split((String) data, ",");
		} else if (data instanceof Collection) {
			int size = ((Collection) data).size();
			parts = new String[size];
			Iterator it = ((Collection) data).iterator();
			for (int i = 0; i < size; i++) {
				parts[i] = String.valueOf(it.next());
			}
		} else if (data.getClass().isArray()) {
			int length = Array.getLength(data);
			parts = new String[length];
			for (int i = 0; i < length; i++) {
				parts[i] = String.valueOf(Array.get(data, i));
			}
		} else {
			parts = new String[1];
			parts[0] = String.valueOf(data);
		}
		return createAction(parts);
	}

	/**
	 * A null array gives no action; otherwise ButtonAction interprets the strings.
	 */
	public Action createAction(String[] data) {
		if (data == null) {
			return null;
		}
		return new ButtonAction(data);
	}

	/**
	 * The large icon is stored under the literal key "__LARGE_ICON__", so code reading it must use
	 * that same key.
	 */
	public void decorateAction(AbstractAction action, String shortDesc,
			String longDesc, Icon smallIcon, Icon largeIcon, KeyStroke accel) {
		action.putValue(Action.SHORT_DESCRIPTION, shortDesc);
		action.putValue(Action.LONG_DESCRIPTION, longDesc);
		action.putValue(Action.SMALL_ICON, smallIcon);
		action.putValue("__LARGE_ICON__", largeIcon);
		action.putValue(Action.ACCELERATOR_KEY, accel);
	}

	/**
	 * This is the class-level counterpart of extractComponent, but the mappings differ. A
	 * list-family type must be SELECTION or MLIST or the call throws, a text area maps to
	 * JTextArea.class, and there is no button branch.
	 */
	public Class extractClass(long type) {
		if (type == 0) {
			return JLoggablePanel.class;
		}
		if (ApplicationAssembler.isType( (int) type, UI_LIST)) {
			if (type == UI_SELECTION) {
				return JComboBox.class;
			} else if (type == UI_MLIST) {
				return JList.class;
			} else {
				throw new IllegalArgumentException("Dont know what todo with UI LIST type: "
						+ type + " ");
			}
		}
		if (ApplicationAssembler.isType( (int)type, UI_TEXT)) {
			if (type == UI_TEXT) {
				return JTextField.class;
			} else if (type == UI_TTEXT) {
				return JList.class;
			} else if (type == UI_TEXTAREA) {
				return JTextArea.class;
			} else if (ParserUtils.isTrue(type, UI_COLLECTION)) {
				return JEnumList.class;
			} else {
				throw new IllegalArgumentException("Dont know what todo with UI TEXT type: "
						+ type + " ");
			}
		}
		if (ParserUtils.isTrue(type, UI_INMUTABLE)) {
			return JLabel.class;
		}
		if (ParserUtils.isTrue(type, UI_TABLE)) {
			return JXTable.class;
		}
		if (ParserUtils.isTrue(type, UI_PROTOTYPE)) {
			return JLoggablePanel.class;
		}
		if (ParserUtils.isTrue(type, UI_COLLECTION)) {
			return JLoggablePanel.class;
		}
		if (ParserUtils.isTrue(type, UI_COMPLEX)) {
			return JLoggablePanel.class;
		}
		return null;
	}

	/**
	 * A dialog gets no shared presenter because createContainer already wraps each dialog page in
	 * its own SimpleDescriptionPresenter; every other type gets a fresh one.
	 */
	public IDescriptionPresenter createDescriptionPresenter(int type) {
		if ( (type == UI_TPANE) || (type == UI_TREE) || (type == UI_LIST)) {
			return (new SimpleDescriptionPresenter());
		} else if (type == UI_DIALOG) {
			return null; // separated panel!
		}
		return new SimpleDescriptionPresenter();
	}

	public void addDescriptionPresenter(int type, Container contentpane,
			Object mainpanel, IDescriptionPresenter presenter,
			Object constraints) {
		// The presenter is added only outside dialog mode, and only when it is not the very object
		// already serving as the main panel, which would otherwise be added twice. It must be a
		// JComponent.
		if (type != UI_DIALOG) {
			if (mainpanel != presenter) {
				contentpane.add((JComponent) presenter, constraints);
			}
		}
	}

	protected class DeferredUIComponent {
		public DeferredUIComponent(Object comp, String title) {
		}
	}
	
	// TODO to clean
	public static Object showEditDialog(Window parent, String title, String decription, 
			String units, int type, Object value, Object limits, VerificationListener listener, Class typelimit, Collection verificationlisteners) {
		// The parent's type picks the constructor, so the dialog is owned by a JDialog or JFrame
		// parent; any other window, or null, gives an unowned dialog. A Range goes to setRange and
		// any other limits, null included, go to setLimits. The type limit and the verification
		// listeners are set only when they are non-null.
		SingleElementEditDialog dialog;
		if (parent == null) {
			dialog = new SingleElementEditDialog(  type);
		} else if (parent instanceof JDialog) {
			dialog = new SingleElementEditDialog(  ((JDialog) parent), type);
		} else if (parent instanceof JFrame) {
			dialog = new SingleElementEditDialog(  ((JFrame) parent), type);
		} else {
			dialog = new SingleElementEditDialog(  type);
		}
		dialog.setContent(value);
		dialog.setDescription(decription);
		dialog.setTitle(title);
		dialog.setName(title);
		dialog.setUnit(units);
		if (limits instanceof Range) {
			dialog.setRange( (Range) limits);
		} else {
			dialog.setLimits(limits);
		}
		if (typelimit != null) {
			dialog.setTypeLimit(typelimit);
		}
		if (verificationlisteners != null) {
			dialog.setVerificationListeners(verificationlisteners);
		}
		dialog.setVisible(true);
		// The result is read as soon as setVisible returns, so it reflects the user's edit only if
		// that call blocks, as it does for a modal JDialog.
		value = dialog.getResult();
		return value;
	}

}
