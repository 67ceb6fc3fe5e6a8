package com.calvizo;

import com.mojang.brigadier.arguments.StringArgumentType;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

/**
 * The client command /calvizo opens the lookup screen; /calvizo <player> opens it searching that
 * player.
 */
public final class CalviZoCommands {
	public static void register() {
		ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(ClientCommandManager.literal("calvizo")
				.executes(context -> open(context.getSource(), new CalviZoSearchScreen(CalviZoClient.calviZo())))
				.then(ClientCommandManager.argument("player", StringArgumentType.word())
						.executes(context -> open(context.getSource(), CalviZoSearchScreen.forPlayer(CalviZoClient.calviZo(), StringArgumentType.getString(context, "player")))))));
	}

	private static int open(FabricClientCommandSource source, CalviZoSearchScreen screen) {
		// The chat screen closes after the command has run, so the screen is set on the next tick.
		source.getClient().method_18858(() -> source.getClient().method_1507(screen));
		return 1;
	}
}
