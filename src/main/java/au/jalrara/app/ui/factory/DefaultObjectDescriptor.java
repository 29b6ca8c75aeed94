/*
 * Concrete object descriptor whose data type defaults to -1 and can be set publicly.
 */
package au.jalrara.app.ui.factory;

public class DefaultObjectDescriptor extends AbstractObjectDescriptor{

        public DefaultObjectDescriptor(int type){
                super(type);
        }

        public DefaultObjectDescriptor(){
                super(-1);
        }
        public void setDataType(int type){
                this.dataType=type;
        }

        //Static methods
        public static void parseParameter(String name, String value,
            AbstractObjectDescriptor desc){
                // Public entry to the protected parse; the call goes to the most specific
                // override, such as the component descriptor's.
                desc.parse(name,value);
        }
}
