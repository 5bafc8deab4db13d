/*
 * Fail-fast argument checks: checkArgument throws IllegalArgumentException and checkNotNull throws
 * NullPointerException, each with no message.
 */
package norravio.android.sdk.util;

/**
 * Argument checks that throw at once.
 */
public class Preconditions {

    public static void checkArgument(boolean expression) {
        if (!expression) throw new IllegalArgumentException();
    }

    /** Returns reference, or throws NullPointerException when it is null. */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) throw new NullPointerException();
        return reference;
    }
}
