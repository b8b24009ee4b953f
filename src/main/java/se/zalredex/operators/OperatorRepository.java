/*
 * Contract for reading the active operator and all operators, and for registering listeners that
 * are told when the active operator changes.
 */
package se.zalredex.operators;

import androidx.annotation.NonNull;

import java.util.List;

public interface OperatorRepository {

    @NonNull
    Operator getActiveOperator();

    @NonNull
    List<Operator> getOperators();

    /**
     * In the implementations shown here, adding a listener immediately delivers the current active
     * operator to it.
     */
    void addListener(@NonNull Listener listener);
    void removeListener(@NonNull Listener listener);

    public interface Listener {
        void onActiveUpdated(@NonNull Operator activeOperator);
    }
}
