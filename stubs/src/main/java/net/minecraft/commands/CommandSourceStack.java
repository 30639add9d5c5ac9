// Stand-in for the host class net.minecraft.commands.CommandSourceStack: who runs a command. Its
// chat feedback goes to the given output (the stand-in host prints it).
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class CommandSourceStack {
    private final Consumer<String> chat;

    public CommandSourceStack(Consumer<String> chat) {
        this.chat = chat;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        chat.accept(message.get().getString());
    }

    public void sendFailure(Component message) {
        chat.accept(message.getString());
    }
}
