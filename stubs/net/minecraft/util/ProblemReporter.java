/* Stand-in for the game (Minecraft): where data loading reports problems. */
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() {};
}
