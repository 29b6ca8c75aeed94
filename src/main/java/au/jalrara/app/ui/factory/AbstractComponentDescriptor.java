/*
 * Extends the object descriptor with what a UI factory needs to build a component: a UI type code,
 * an arbitrary context object, a parent link used for paths, and a list of named listener entries.
 * A descriptor is filled by copying another IObjectDescriptor, by key/value parsing through parse,
 * or by doCloneDescriptor, which subclasses call from cloneDescriptor. The UI type can be given as
 * a number or as one of the ui: keywords, which map to the UI_ constants.
 */
package au.jalrara.app.ui.factory;

import au.jalrara.data.AttributeInfoList;

import java.util.Vector;

public abstract class AbstractComponentDescriptor extends
        DefaultObjectDescriptor implements IComponentDescriptor {
        /**
         * Stays -1 until a type is set; setUIType(String) leaves it unchanged for text it does not
         * recognise.
         */
        protected int uitype=-1;
        private Object context=null;
        /**
         * Created lazily by getListeners; holds ListenerEntry objects.
         */
        private Vector listeners=null;
        private AbstractComponentDescriptor parent;

        protected AbstractComponentDescriptor() {
                super();
        }

        protected AbstractComponentDescriptor(int datatype) {
                super(datatype);
        }

        protected AbstractComponentDescriptor(IObjectDescriptor data) {
                // parseData reads data at once, so data must not be null.
                this();
                parseData(data);
        }

        protected AbstractComponentDescriptor getParent() {
                return this.parent;
        }

        public abstract AbstractComponentDescriptor cloneDescriptor();

        protected void setParent(AbstractComponentDescriptor parent) {
                this.parent = parent;
        }

        /**
         * With a ui:PATH attribute, the result is that attribute's getStringValue(":") text, a
         * colon and the name, e.g. "root:panel" with name field gives root:panel:field; without
         * the attribute the name alone is returned.
         */
        public String getPath() {
                return (this.hasAttribute("ui:PATH")) ? this.getAttribute(
                        "ui:PATH").getStringValue(":") + ":" + this.getName() :
                        this.getName();
        }

        public String getNiceName() {
                return this.hasAttribute("nicename") ? this.getAttribute(
                        "nicename").getStringValue() : this.getName();
        }

        /**
         * Empty string rather than null when no parent has been set.
         */
        public String getParentPath() {
                return (this.getParent() != null) ? this.getParent().getPath() :
                        "";
        }

        protected AbstractComponentDescriptor(int datatype, int uitype) {
                super(datatype);
                this.setUIType(uitype);
        }

        public Object getContent() {
                return this.getObject();
        }

        public Object getContext() {
                return this.context;
        }

        public void setContext(Object o) {
                this.context = o;
        }

        public int getUIType() {
                return this.uitype;
        }

        public void setUIType(int uitype) {
                this.uitype = uitype;
        }

        protected void setUIType(String uitype) {
                try
                {
                        // Numeric text wins: "3" and "3.9" both set 3, because intValue truncates
                        // the Double; only text that fails to parse, null included, is matched
                        // against the keywords.
                        this.setUIType( (new Double(uitype)).intValue());
                        return;
                }
                catch (Exception e)
                {
                        if ("ui:EDIT".equals(uitype))
                        {
                                this.uitype = UI_TEXT;
                        }
                        else if ("ui:INDEXED".equals(uitype))
                        {
                                this.uitype = UI_COMPLEX;
                        }
                        else if ("ui:LIST".equals(uitype))
                        {
                                this.uitype = UI_LIST;
                        }
                        else if ("ui:TREE".equals(uitype))
                        {
                                this.uitype = UI_TREE;
                        }
                        else if ("ui:PANE".equals(uitype))
                        {
                                this.uitype = UI_PANE;
                        }else
                        {
                          // Unknown keywords are logged at WARN and leave the previous UI type in
                          // place.
                          log( "Cannot establish ui type for: "+uitype,
                            WARN);
                        }
                        return;
                }
        }

        /**
         * Copies data type, UI type, content, context, name and a clone of the attribute list into
         * des; content and context are the same object references, and the parent and listeners
         * are not copied.
         */
        protected AbstractComponentDescriptor doCloneDescriptor(
                AbstractComponentDescriptor des) {
                des.setDataType(this.getDataType());
                des.setUIType(this.getUIType());
                des.setObject(this.getObject());
                des.setContext(this.getContext());
                des.setName(this.getName());
                des.addAttributes( (AttributeInfoList) this.getAttributes().
                        clone());
                return des;
        }

        protected Vector getListeners() {
                return (this.listeners == null) ?
                        this.listeners = new Vector() : this.listeners;
        }

        public void addListener(Object listener, int type, String name) {
                this.getListeners().add(new ListenerEntry(listener, type, name));
        }

        /**
         * Matches by name through ListenerEntry.equals, which compares its name with the string;
         * returns the first entry with that name, or null when none matches.
         */
        public Object getListener(String name) {
                for (int i = 0; i < this.getListeners().size(); i++)
                {
                        Object o = this.getListeners().elementAt(i);
                        if (o.equals(name))
                        {
                                return o;
                        }
                }
                return null;
        }

        /**
         * Vector.remove calls equals on the entry passed in, and an entry equals another entry
         * only if it is the same object, so exactly the entry found by getListener is removed even
         * when others share its name.
         */
        public Object removeListener(String name) {
                Object o = this.getListener(name);
                if (null != o)
                {
                    this.getListeners().remove(o);
                }
                return o;
        }

        /**
         * When this descriptor has no attribute list yet, addAttributes adopts the list the source
         * returns instead of copying it, so both then share one list; UI type and context are
         * taken only from component descriptors.
         */
        private void parseData(IObjectDescriptor data) {
                this.setObject(data.getObject());
                this.setName(data.getName());
                this.setDataType(data.getDataType());
                this.addAttributes(data.getAttributes());
                if (data instanceof IComponentDescriptor)
                {
                        IComponentDescriptor cdata = (IComponentDescriptor) data;
                        this.setUIType(cdata.getUIType());
                        this.setContext(cdata.getContext());
                }
        }

        /**
         * Pairs a listener object with an int type and a name used for lookup.
         */
        protected class ListenerEntry
        {
                Object listener;
                int type;
                String name;

                protected ListenerEntry(Object l, int t, String n) {
                        this.listener = l;
                        this.type = t;
                        this.name = n;
                }

                public String getName() {
                        return this.name;
                }

                public int getType() {
                        return this.type;
                }

                public Object getListener()
                {
                        return this.listener;
                }

                /**
                 * An entry equals another entry only if it is the same object; it equals any other
                 * non-null object whose toString matches its name, which lets a plain String find
                 * it.
                 */
                public boolean equals(Object o) {
                        if (o instanceof ListenerEntry)
                        {
                                if (o == this)
                                {
                                        return true;
                                }
                                else
                                {
                                        return false;
                                }
                        }
                        else if (o != null && o.toString().equals(this.getName()))
                        {
                                return true;
                        }
                        return false;
                }
        }

        /**
         * Handles context, type and ui:type here and passes other keys to the superclass; type is
         * parsed as an Integer, so text like "2.0" throws NumberFormatException here, whereas the
         * superclass's Double parsing would accept it.
         */
        protected boolean parse(String name, String value) {
                boolean b = true;
                if ("context".equals(name))
                {
                        this.setContext(value);
                }
                else if ("type".equals(name))
                {
                        this.setDataType( (new Integer(value)).intValue());
                }
                else if ("ui:type".equals(name))
                {
                        this.setUIType(value);
                }
                else
                {
                        b = super.parse(name, value);
                }
                return b;
        }
}
