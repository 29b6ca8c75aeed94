/*
 * Concrete component descriptor with no state of its own; cloneDescriptor builds a fresh instance
 * and lets doCloneDescriptor copy this one's fields into it.
 */
package au.jalrara.app.ui.factory;

public class DefaultComponentDescriptor extends AbstractComponentDescriptor {

        public DefaultComponentDescriptor(){
                super();
        }

        public DefaultComponentDescriptor(int datatype){
                super(datatype);
        }

        public DefaultComponentDescriptor(IObjectDescriptor data){
                super(data);
        }

        public DefaultComponentDescriptor(int datatype,int uitype){
                // Sets the data type through the one-argument constructor, then the UI type.
                this(datatype);
                setUIType(uitype);
        }

        public AbstractComponentDescriptor cloneDescriptor(){
                return doCloneDescriptor(new DefaultComponentDescriptor());
        }
}
