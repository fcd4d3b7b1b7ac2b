/*
 * Holds the permission name as a constant; its value sits under the base package, not this one.
 */
package pl.alririx.hangman2.es;

public final class Manifest {
    public static final class permission {
        /**
         * Fully qualified permission name.
         */
        public static final String C2D_MESSAGE = "pl.alririx.hangman2.permission.C2D_MESSAGE";
    }
}
