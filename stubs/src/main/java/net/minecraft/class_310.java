// Stand-in for Minecraft's MinecraftClient (intermediary class_310): the game's state as the
// stand-in client (standin.client.Console) drives it, with no window. What the game would show is
// printed to `out`.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public class class_310 implements Executor {
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;
    private static class_310 instance;
    public class_638 field_1687;
    public class_746 field_1724;
    public final class_327 field_1772 = new class_327();
    public class_437 field_1755;
    public class_634 networkHandler;
    public final StringBuilder out = new StringBuilder();
    private final class_320 session;
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310(String username) {
        this.session = new class_320(username);
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_320 method_1548() {
        return session;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, WIDTH, HEIGHT);
            ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, WIDTH, HEIGHT);
        }
    }

    /** Runs the task now on the client thread, else on the next tick. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** Always runs the task on the next tick. */
    public void method_18858(Runnable task) {
        tasks.add(task);
    }

    public void tick() {
        for (int queued = tasks.size(); queued > 0; queued--) {
            tasks.poll().run();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        if (field_1687 != null) {
            ClientTickEvents.END_WORLD_TICK.invoker().onEndTick(field_1687);
        }
    }

    public void print(String line) {
        out.append(line).append('\n');
    }
}
