/*
 * Describes a named object: the wrapped object, a data-type code built from the flags below, and
 * its attributes, readable by index or by name.
 */
package au.jalrara.app.ui.factory;

import au.jalrara.app.ui.UIConstants;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.AttributeInfoList;

public interface IObjectDescriptor extends UIConstants {

    public final static int STRING = 16;
    public final static int NUMBER = 1;
    public final static int INTEGER = 2;
    public final static int ARRAY = 64;
    /**
     * Array types combine flags with bitwise OR, so SARRAY is 16 | 64 = 80 and NARRAY is 1 | 64 =
     * 65; a bitwise AND with ARRAY tells whether a type is an array.
     */
    public final static int SARRAY = STRING | ARRAY;
    public final static int NARRAY = NUMBER | ARRAY;


    public String getName();
    public Object getObject();

    public int getDataType();

    public AttributeInfoList getAttributes();

    public AttributeInfo getAttributeAt(int index);

    public AttributeInfo getAttribute(String name);

    public boolean hasAttribute(String name);

}
