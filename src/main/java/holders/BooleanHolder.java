/*
 * A mutable box the caller reads after the call has set its value.
 */
package holders;

/**
 * A boolean that a method sets for its caller.
 */
public final class BooleanHolder {
    public boolean value;
}
