/*
 * Numbers the four difficulty levels 1 to 4 and lists them in ascending order.
 */
package pl.alririx.hangman2.util;

@SuppressWarnings("UnusedDeclaration")
public class DifficultyLevel {
    public static final int EASY = 1;
    public static final int MEDIUM = 2;
    public static final int HARD = 3;
    public static final int NIGHTMARE = 4;

	public static int[] difficultyLevels = new int[] { EASY, MEDIUM, HARD, NIGHTMARE };
}
