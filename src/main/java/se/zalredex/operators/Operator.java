/*
 * Immutable value holding an operator's numeric id and display name. EMPTY_OPERATOR (id -1, empty
 * name) is what the repositories return when there is no operator.
 */
package se.zalredex.operators;

import androidx.annotation.NonNull;

/**
 * Model representing an operator.
 */
public class Operator {

    public static final int DEFAULT_OP_ID = -1;
    static final Operator EMPTY_OPERATOR = new Operator(DEFAULT_OP_ID, "");

    public final long id;
    public final String name;

    public Operator(long id, @NonNull String name) {
        this.id = id;
        this.name = name;
    }

    @NonNull
    @Override
    public String toString() {
        return "Operator{id=" + id + ", name='" + name + "}";
    }
}
