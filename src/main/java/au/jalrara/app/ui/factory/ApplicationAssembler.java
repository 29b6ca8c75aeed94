/*
 * Base for application start-up. The constructor runs initialise, which raises the log levels and
 * asks the subclass's IAssemblerParser to initialise from the input held by Args, then records the
 * outcome through setInitialised. INIT, SAVE, RELOAD and shutdown changes are broadcast as
 * StateEvents to registered StateListeners. Any exception during initialisation is logged and
 * triggers doShutdown.
 */
package au.jalrara.app.ui.factory;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Args;
import au.jalrara.app.Loggable;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.app.util.event.StateListener;

import java.util.Vector;

public abstract class ApplicationAssembler extends Loggable {
        protected Args args=null;
        protected boolean initialised=false;
        protected Vector stateListener = null;
        
          /**
           * initialise runs inside the constructor, before any subclass field initialisers or
           * constructor body, so overrides cannot rely on subclass state; listeners added after
           * construction miss the INIT event it fires.
           */
          protected ApplicationAssembler(Args arg){
                  setArgs(arg);
                try{
                    setInitialised(initialise());
                }catch(Exception ex){
                    error(ex);
                    this.doShutdown();
                }

        }
        
        /**
         * args stays null here, so unless a subclass overrides initialise or getArgs,
         * getArgs().getInput() throws, and the catch logs it and shuts down.
         */
        protected ApplicationAssembler(){
                try{
                    setInitialised(initialise());
                }catch(Exception ex){
                    error(ex);
                    this.doShutdown();
                }

        }
        
        protected boolean initialise(){
                this.getAppManager().switchLogLevel("+info,+main,+warn,+debug");
                IAssemblerParser parser=this.getParser();
                return parser.initialise(this.getArgs().getInput());
        }
        
        protected abstract IAssemblerParser getParser();
        
        protected Args getArgs() {
                return args;
        }
        protected void setArgs(Args args) {
                this.args=args;
        }
        
        protected ApplicationManager getAppManager() {
                return ApplicationManager.getInstance();
        }
        
        protected void doShutdown(){
                // Listeners receive the REMOVED event before the application manager shuts down.
                this.fireStateEvent(new StateEvent(StateEvent.REMOVED,
                    this,"Shutdown"));
                this.getAppManager().shutdown();
        }
        
        protected void doSave(){
                this.fireStateEvent(new StateEvent(StateEvent.CHANGED, this,"SAVE"));
        }
        
        protected void doReload(){
                this.fireStateEvent(new StateEvent(StateEvent.CHANGED, this,"RELOAD"));
        }
        
        public boolean isInitialised() {
                return initialised;
        }
        
        protected void setInitialised(boolean initialised) {
                this.initialised=initialised;
                // The Boolean result is passed where the other events pass this assembler.
                this.fireStateEvent(new StateEvent(StateEvent.CHANGED,
                   new Boolean(initialised), "INIT"));
        }
        
        /**
         * True when type lies in [baseuitype, 2*baseuitype); e.g. with base 16, types 16 to 31
         * match and 32 does not.
         */
        public static boolean isType(int type, int baseuitype) {
                return (type>=baseuitype && type <(baseuitype*2));
        }

        protected Vector getStateListeners() {
                return this.stateListener==null ? this.stateListener=new Vector() :
                        this.stateListener;
        }

        protected StateListener getStateListenerAt(int i) {
                return (StateListener)getStateListeners().elementAt(i);
        }

        public void addStateListener(StateListener listener) {
                this.getStateListeners().add(listener);
        }

        public void removeStateListener(StateListener listener) {
                this.getStateListeners().remove(listener);
        }

        /**
         * Calls listeners in registration order; an exception from one stops delivery to the rest
         * and reaches the caller.
         */
        protected void fireStateEvent(StateEvent e) {
                for (int i=0;i<this.getStateListeners().size();i++)
                {
                        this.getStateListenerAt(i).stateChanged(e);
                }
        }
}
