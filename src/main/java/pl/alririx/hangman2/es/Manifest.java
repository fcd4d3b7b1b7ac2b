package pl.alririx.hangman2.es;

public final class Manifest {
    public static final class permission {
        /**
         * Fully qualified permission name, kept as a constant instead of a repeated literal.
         */
        public static final String C2D_MESSAGE = "pl.alririx.hangman2.permission.C2D_MESSAGE";
    }
}
