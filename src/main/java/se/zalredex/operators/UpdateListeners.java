/*
 * Keeps a synchronized list of listeners for one adapter class and ignores a listener that is
 * already present by equals. Broadcasts loop over a copy made while holding the list lock. A
 * listener can therefore remove itself during its callback without breaking the loop.
 */
package se.zalredex.operators;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class UpdateListeners{
    private final List<OperatorRepository.Listener> listeners =
            Collections.synchronizedList(new ArrayList<>());

    void add(@NonNull OperatorRepository.Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void remove(@NonNull OperatorRepository.Listener listener) {
        listeners.remove(listener);
    }

    void triggerListeners(Operator op){
        // The lock is held for the whole broadcast, so add or remove calls from other threads wait
        // until every callback returns.
        synchronized (listeners) {
            for (OperatorRepository.Listener l : new ArrayList<>(listeners)) {
                triggerSingleListener(op, l);
            }
        }
    }

    void triggerSingleListener(Operator op, OperatorRepository.Listener l) {
        l.onActiveUpdated(op);
    }

    boolean noListeners(){
        return listeners.isEmpty();
    }

}
