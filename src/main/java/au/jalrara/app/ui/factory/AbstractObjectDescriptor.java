/*
 * Holds a data type code, an arbitrary data object and a lazily created list of named attributes,
 * and fills them from name/value pairs. parse sends name, content and type to their setters and
 * stores every other pair as a new attribute; subclasses extend parse for their own keys and fall
 * back to this one.
 */
package au.jalrara.app.ui.factory;

import au.jalrara.app.Loggable;
import au.jalrara.app.ui.UIConstants;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.AttributeInfoList;

public abstract class AbstractObjectDescriptor extends Loggable implements
        IObjectDescriptor, UIConstants {
        /**
         * Created on first access by getAttributes, so every attribute method also works on a
         * fresh descriptor.
         */
        private AttributeInfoList attributeList=null;
        protected int dataType=-1;
        private Object data=null;

        protected AbstractObjectDescriptor(int type) {
                this.dataType=type;
        }

        public AttributeInfo getAttribute(String name) {
                return getAttributes().getAttribute(name);
        }

        public boolean addAttribute(AttributeInfo info) {
                return getAttributes().add(info);
        }

        /**
         * Returns false when the attribute was missing and has been added, and true when an
         * existing one had its data replaced.
         */
        public boolean setAttribute(String name, Object value) {
                AttributeInfo old = getAttribute(name);
                if (old == null)
                {
                        addAttribute(new AttributeInfo(name, value));
                        return false;
                }
                else
                {
                        old.setData(value);
                        return true;
                }
        }

        public AttributeInfo getAttributeAt(int i) {
                return getAttributes().attributeAt(i);
        }

        public AttributeInfoList getAttributes() {
                return (attributeList==null) ? attributeList=new AttributeInfoList() :
                        attributeList;
        }

        /**
         * With no list yet, the given list object itself becomes this descriptor's list; otherwise
         * its attributes are added one by one to the existing list.
         */
        protected void addAttributes(AttributeInfoList list) {
                if (attributeList!=null)
                {
                        for (int i=0;i<list.size();i++)
                        {
                                addAttribute(list.attributeAt(i));
                        } return;
                }
                attributeList=list;
        }

        public boolean hasAttribute(String name) {
                return (getAttribute(name)!=null);
        }

        public int getDataType() {
                return dataType;
        }

        protected void setDataType(int t) {
                this.dataType=t;
        }

        protected void setDataType(String t) {
                // Truncates decimal text, e.g. "4.8" gives 4; text that is not a number throws
                // NumberFormatException.
                this.dataType= (new Double(t)).intValue();
        }

        public Object getObject() {
                return data;
        }

        public void setObject(Object d) {
                this.data=d;
        }

        /**
         * Always returns true, because unknown names become attributes rather than being rejected.
         */
        protected boolean parse(String name, String value) {
                if ("name".equals(name))
                {
                        this.setName(value);
                }
                else if ("content".equals(name))
                {
                        this.setObject(value);
                }
                else if ("type".equals(name))
                {
                        this.setDataType(value);
                }
                else
                {
                        this.parseAttribute(name, value);
                }
                return true;
        }

        protected void parseAttribute(String name, String value) {
                this.addAttribute(new AttributeInfo(name,value));
        }
}
