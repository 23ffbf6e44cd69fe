/* Stand-in for the game (Minecraft client): holds the open screen, window, font and connection. */
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Font font = new Font();
    public Screen screen;
    /**
     * Fixed at 427 by 240; the game's scaled size follows window size and GUI scale.
     */
    private final Window window = new Window(427, 240);
    private ClientPacketListener connection;

    public static Minecraft getInstance() { return INSTANCE; }
    public Window getWindow() { return window; }
    public ClientPacketListener getConnection() { return connection; }
    public void setConnection(ClientPacketListener connection) { this.connection = connection; }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public record Window(int getGuiScaledWidth, int getGuiScaledHeight) {}
}
