// Stand-in for the host class net.minecraft.gametest.framework.GameTestAssertException: a failed
// game test.
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) {
        super(message);
    }
}
