/*
 * Contract for a parser that is initialised from a source object and then exposes the object
 * descriptors it found by index or name, plus its delimiter and separator strings.
 */
package au.jalrara.app.ui.factory;

import java.util.Collection;

public interface IAssemblerParser {

    public boolean initialise(Object source);

    public Collection getComponents();
    public int getSize();

    public IObjectDescriptor getComponent(int index);
    public IObjectDescriptor getComponent(String name);

    public boolean containsComponent(String name);

    public boolean validComponent(String name);

    public String getDelimiter();
    public String getSeparator();

}
