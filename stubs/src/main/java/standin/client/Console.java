// Stand-in for the game's window: the stand-in client, a text console. Started by standin.Launch with
// a mod, it takes one command a line and returns what the game would show (see the README).
package standin.client;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11659;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_12075;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_355;
import net.minecraft.class_4185;
import net.minecraft.class_442;
import net.minecraft.class_4587;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_742;
import net.minecraft.class_746;

public final class Console implements Function<String, String> {
    private final class_310 client;
    private final CommandDispatcher<FabricClientCommandSource> commands = new CommandDispatcher<>();

    private Console(class_310 client) {
        this.client = client;
    }

    /** Starts the game in gameDir as username and calls the mod's client entrypoints. */
    public static Console start(String modId, Path gameDir, String username, List<String> entrypoints) throws ReflectiveOperationException {
        new FabricLoader(gameDir);
        Console console = new Console(new class_310(username));
        for (String entrypoint : entrypoints) {
            ((ClientModInitializer) Class.forName(entrypoint).getConstructor().newInstance()).onInitializeClient();
        }
        ClientCommandRegistrationCallback.EVENT.invoker().register(console.commands, null);
        console.client.print("Loaded mod " + modId + " as " + username);
        for (class_304 binding : KeyBindingHelper.BINDINGS) {
            console.client.print("key binding " + binding.translationKey + ": " + binding.code);
        }
        console.commands.roots.forEach(command -> console.client.print("command /" + command.name));
        return console;
    }

    @Override
    public String apply(String line) {
        String[] words = line.trim().split(" +", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "" -> {
            }
            case "title" -> client.method_1507(new class_442());
            case "click" -> click(rest);
            case "type" -> rest.codePoints().forEach(c -> client.field_1755.method_25400(new class_11905(c, 0)));
            case "key" -> key(rest);
            case "screen" -> {
                if (client.field_1755 == null) {
                    client.print("no screen open");
                } else {
                    client.field_1755.method_25394(new class_332(), 0, 0, 0.0F);
                }
            }
            case "join" -> join(rest.split(" +"));
            case "leave" -> {
                client.field_1687 = null;
                client.field_1724 = null;
                client.networkHandler = null;
            }
            // Here tick runs its ticks back to back with no real-time pause, unlike the game,
            // which spaces ticks 50 ms apart. The wait command below keeps that spacing: wait 1000
            // gives 1000 / 50 = 20 ticks over about a second, and any wait under 50 runs no tick
            // at all.
            case "tick" -> tick(rest.isEmpty() ? 1 : Integer.parseInt(rest), 0);
            case "wait" -> tick((rest.isEmpty() ? 1000 : Integer.parseInt(rest)) / 50, 50);
            case "tab" -> new class_355(client).method_1919(new class_332(), class_310.WIDTH, new class_269(), new class_266());
            case "nametags" -> nameTags();
            case "names" -> client.field_1687.method_18456().forEach(player -> client.print(player.method_7334().name() + ": "
                    + (player.method_5797() == null ? "no custom name" : player.method_5797().getString()) + (player.method_5807() ? " (visible)" : "")));
            case "chat" -> chat(rest);
            default -> client.print("unknown command: " + line);
        }
        String printed = client.out.toString();
        client.out.setLength(0);
        return printed;
    }

    private void click(String label) {
        for (class_339 widget : client.field_1755 == null ? List.<class_339>of() : client.field_1755.children) {
            if (widget instanceof class_4185 button && button.field_22764 && button.field_22763 && button.method_25369().getString().equals(label)) {
                button.method_25306();
                return;
            }
        }
        client.print("no button " + label);
    }

    /** A key goes to the open screen, else to the key bindings, which the next tick reads. */
    private void key(String name) {
        int code = switch (name) {
            case "enter" -> 257;
            case "backspace" -> 259;
            case "escape" -> 256;
            default -> Integer.parseInt(name);
        };
        if (client.field_1755 != null) {
            client.field_1755.method_25404(new class_11908(code, 0, 0));
        } else {
            KeyBindingHelper.BINDINGS.stream().filter(binding -> binding.code == code).forEach(class_304::press);
        }
    }

    /** Enters a world as the first name, with the others at their distances (name@blocks). */
    private void join(String[] names) {
        class_638 world = new class_638();
        class_634 handler = new class_634();
        for (String name : names) {
            String[] parts = name.split("@");
            GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + parts[0]).getBytes(StandardCharsets.UTF_8)), parts[0]);
            world.players.add(world.players.isEmpty() ? new class_746(profile) : new class_742(profile, parts.length > 1 ? Double.parseDouble(parts[1]) : 0));
            handler.entries.add(new class_640(profile));
        }
        client.method_1507(null);
        client.field_1687 = world;
        client.field_1724 = (class_746) world.players.get(0);
        client.networkHandler = handler;
    }

    /** Runs ticks, each pauseMillis apart in real time. */
    private void tick(int ticks, long pauseMillis) {
        for (int i = 0; i < ticks; i++) {
            client.tick();
            if (pauseMillis > 0) {
                try {
                    Thread.sleep(pauseMillis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private void nameTags() {
        class_1007 renderer = new class_1007();
        for (class_742 player : client.field_1687.method_18456()) {
            if (player != client.field_1724) {
                class_10055 state = new class_10055();
                renderer.method_62604(player, state, 0.0F);
                renderer.method_4213(state, new class_4587(), new class_11659(), new class_12075());
            }
        }
    }

    /** A line starting with / runs a client command; as in the game, the chat screen then closes. */
    private void chat(String line) {
        if (!line.startsWith("/")) {
            client.print("chat: " + line);
            return;
        }
        try {
            commands.execute(line.substring(1), new FabricClientCommandSource(client));
        } catch (CommandSyntaxException e) {
            client.print(e.getMessage());
        }
        client.method_1507(null);
    }
}
