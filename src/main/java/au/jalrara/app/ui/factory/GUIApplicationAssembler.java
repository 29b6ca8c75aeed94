/*
 * Adds UI setup to the assembler start-up: initialise records the base result, then builds and
 * starts the UI, and reports success only when both the base step and initui succeed.
 */
package au.jalrara.app.ui.factory;

import au.jalrara.app.Args;
import au.jalrara.app.ui.UIConstants;

public abstract class GUIApplicationAssembler extends ApplicationAssembler implements UIConstants{

        public GUIApplicationAssembler(){
                super();
        }

        public GUIApplicationAssembler(Args args){
                super(args);
        }

        protected abstract boolean initui();

        protected abstract void startUI();

        protected abstract IAppComponentFactory getAppComponentFactory(String name);

        protected abstract ActionManager getActionManager();

        protected boolean initialise() {
                // INIT is published once here, and the base constructor publishes it again with
                // the value returned below.
                this.setInitialised(super.initialise());
                boolean bui=this.initui();
                // startUI runs even when the base step or initui failed.
                this.startUI();
                return (bui && this.isInitialised()) ? true : false;
        }
}
