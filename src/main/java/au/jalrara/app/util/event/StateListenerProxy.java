/*
 * Fans one StateEvent out to a list of StateListeners; because it is itself a StateListener, it
 * can be registered wherever a single listener fits.
 */
package au.jalrara.app.util.event;

import java.util.Vector;

public class StateListenerProxy implements StateListener{

    Vector<StateListener> listeners=new Vector<StateListener>();

    public StateListenerProxy(){}

    public StateListenerProxy(StateListener[] listeners){
        this();
        if(listeners!=null){
            for(int i=0;i<listeners.length;i++){
                addStateListener(listeners[i]);
            }
        }
    }

    public void addStateListener(StateListener l){
        // Adding a listener that is already present does nothing.
        if(!listeners.contains(l)){
            listeners.add(l);
        }
    }

    public void removeStateListener(StateListener l){
        listeners.remove(l);
    }

    public void stateChanged(StateEvent e){
        for(int i=0;i<listeners.size();i++){
            StateListener l=listeners.elementAt(i);
            l.stateChanged(e);
            // If the listener just called removed itself, the next one has shifted into slot i,
            // and stepping back stops it being skipped: with [a,b,c], if a removes itself, i
            // becomes -1 and then 0 for b.
            if(i>=listeners.size()||listeners.elementAt(i)!=l){
                i--;
            }
        }
    }
}
