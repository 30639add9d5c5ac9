// Stand-in for the host's start, net.minecraft.client.main.Main. It does what FML and the game do
// for a mod, and no more: finds the mod through META-INF/neoforge.mods.toml, constructs its @Mod
// class, registers its @EventBusSubscriber classes on the mod bus or the game bus, posts the
// registration events, joins a world with a local player, then acts on the lines typed on
// standard input as the game would (README, "Start").
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import com.mojang.brigadier.CommandDispatcher;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class Main {
    private static final int PRESS = 1;
    private static final int RELEASE = 0;
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    private final IEventBus modBus = BusBuilder.builder().build();
    private final IEventBus gameBus = BusBuilder.builder().build();
    private final List<Class<?>> modClasses = new ArrayList<>();
    private final List<KeyMapping> keyMappings = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    private final CommandSourceStack chat = new CommandSourceStack(line -> System.out.println("[Chat] " + line));
    private final Minecraft minecraft;
    private ServerPlayer serverPlayer;
    private double mouseX;
    private double mouseY;

    public Main(int width, int height, int guiScale) {
        this.minecraft = new Minecraft(new Window(width, height, guiScale), ResourceManager.ofClassPath(Main.class.getClassLoader()));
    }

    /** Settings: -Dhost.width, -Dhost.height and -Dhost.guiScale (854x480 at scale 2 by default). */
    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Main host = new Main(Integer.getInteger("host.width", 854), Integer.getInteger("host.height", 480), Integer.getInteger("host.guiScale", 2));
        host.start();
        host.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Loads the mod, posts the registration events and joins a world. */
    public void start() throws IOException {
        ClassLoader loader = Main.class.getClassLoader();
        for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            loadMod(toml, loader);
        }
        List<ResourceManagerReloadListener> reloadListeners = new ArrayList<>();
        modBus.post(new RegisterKeyMappingsEvent(keyMappings));
        modBus.post(new RegisterShadersEvent(minecraft.getResourceManager()));
        modBus.post(new RegisterClientReloadListenersEvent(reloadListeners));
        modBus.post(new RegisterPayloadHandlersEvent());
        // Listeners run once here, at start; the game runs them again on each resource reload.
        reloadListeners.forEach(listener -> listener.onResourceManagerReload(minecraft.getResourceManager()));

        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8));
        minecraft.player = new LocalPlayer(id);
        serverPlayer = new ServerPlayer(new ServerLevel(), new GameProfile(id, "Dev"));
        NetworkRegistry.setLocalServerPlayer(serverPlayer);
        gameBus.post(new RegisterClientCommandsEvent(clientCommands));
        System.out.println("Joined the world as Dev.");
    }

    private void loadMod(URL toml, ClassLoader loader) throws IOException {
        String modId = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8))) {
            // Only the first modId line is used, so of a mods.toml that lists several mods only
            // the first is loaded, while FML loads each listed mod.
            for (String line = reader.readLine(); line != null && modId == null; line = reader.readLine()) {
                Matcher matcher = MOD_ID.matcher(line);
                modId = matcher.find() ? matcher.group(1) : null;
            }
        }
        List<Class<?>> classes = scanClasses(toml, loader);
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                try {
                    type.getConstructor().newInstance();
                    System.out.println("Loaded mod " + modId + " (" + type.getName() + ").");
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException("Could not construct mod " + modId, ex);
                }
            }
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : gameBus).register(type);
            }
        }
        modClasses.addAll(classes);
    }

    /** The classes beside the mods.toml, in a folder or a jar. */
    private static List<Class<?>> scanClasses(URL toml, ClassLoader loader) throws IOException {
        try {
            if ("jar".equals(toml.getProtocol())) {
                FileSystems.newFileSystem(toml.toURI(), Map.of());
            }
            Path root = Paths.get(toml.toURI()).getParent().getParent();
            List<Class<?>> classes = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(path -> path.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(file).toString().replace(File.separatorChar, '.').replace('/', '.');
                    try {
                        classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
                    } catch (ClassNotFoundException | LinkageError ignored) {
                        // Not a loadable class (module-info and the like).
                    }
                }
            }
            return classes;
        } catch (java.net.URISyntaxException ex) {
            throw new IOException(ex);
        }
    }

    /** Acts on each typed line until quit or the end of input. */
    public void run(BufferedReader input) throws IOException {
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            line = line.strip();
            if (line.isEmpty()) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            try {
                handle(line);
            } catch (RuntimeException ex) {
                System.out.println("Error: " + ex);
                ex.printStackTrace();
            }
        }
        gameBus.post(new PlayerEvent.PlayerLoggedOutEvent(serverPlayer));
        System.out.println("Left the world.");
    }

    public void handle(String line) throws IOException {
        if (line.startsWith("/")) {
            command(line.substring(1));
            return;
        }
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "key" -> key(Integer.parseInt(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 0);
            case "type" -> type(line.substring("type".length()).strip());
            case "click" -> click(Double.parseDouble(words[1]), Double.parseDouble(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 0);
            case "drag" -> drag(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            case "scroll" -> scroll(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "screenshot" -> screenshot(words[1]);
            case "screen" -> printScreen();
            default -> System.out.println("Unknown input: " + line + " (see the README)");
        }
    }

    /** Client commands first; what they do not know goes to the server, which knows /test. */
    private void command(String command) {
        // Only the exact text "test runall" reaches the game tests; the server's other /test forms
        // are not known here.
        try {
            clientCommands.execute(command, chat);
        } catch (IllegalArgumentException unknown) {
            if (command.equals("test runall")) {
                runGameTests();
            } else {
                System.out.println("[Chat] Unknown or incomplete command: /" + command);
            }
        }
    }

    private void key(int keyCode, int modifiers) {
        Screen screen = minecraft.screen;
        if (screen == null) {
            keyMappings.stream().filter(mapping -> mapping.matches(keyCode, 0)).forEach(KeyMapping::click);
            gameBus.post(new InputEvent.Key(keyCode, 0, PRESS, modifiers));
            gameBus.post(new InputEvent.Key(keyCode, 0, RELEASE, modifiers));
            return;
        }
        // Only the Pre event is posted here; the game also posts ScreenEvent.KeyPressed.Post after
        // the screen has had the key.
        boolean cancelled = cancelled(new ScreenEvent.KeyPressed.Pre(screen, keyCode, 0, modifiers));
        report(cancelled, !cancelled && screen.keyPressed(keyCode, 0, modifiers));
    }

    private void type(String text) {
        for (char c : text.toCharArray()) {
            Screen screen = minecraft.screen;
            // The game also posts ScreenEvent.CharacterTyped.Post after the screen; this stub does
            // not.
            if (screen != null && !cancelled(new ScreenEvent.CharacterTyped.Pre(screen, c, 0))) {
                screen.charTyped(c, 0);
            }
        }
    }

    private void click(double x, double y, int button) {
        moveMouse(x, y);
        Screen screen = minecraft.screen;
        if (screen == null) {
            // Unlike the game, which posts InputEvent.MouseButton.Post after each Pre, only the
            // Pre events are posted here.
            boolean cancelled = cancelled(new InputEvent.MouseButton.Pre(button, PRESS));
            cancelled(new InputEvent.MouseButton.Pre(button, RELEASE));
            report(cancelled, false);
            return;
        }
        boolean cancelled = cancelled(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button));
        boolean handled = !cancelled && screen.mouseClicked(x, y, button);
        release(x, y, button);
        report(cancelled, handled);
    }

    /** Presses at (x, y), moves by (dx, dy) with the button held, and releases there. */
    private void drag(double x, double y, double dx, double dy) {
        moveMouse(x, y);
        Screen screen = minecraft.screen;
        if (screen == null) {
            click(x, y, 0);
            return;
        }
        if (!cancelled(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, 0))) {
            screen.mouseClicked(x, y, 0);
        }
        moveMouse(x + dx, y + dy);
        boolean cancelled = cancelled(new ScreenEvent.MouseDragged.Pre(screen, x + dx, y + dy, 0, dx, dy));
        boolean handled = !cancelled && screen.mouseDragged(x + dx, y + dy, 0, dx, dy);
        release(x + dx, y + dy, 0);
        report(cancelled, handled);
    }

    private void release(double x, double y, int button) {
        Screen screen = minecraft.screen;
        if (screen != null && !cancelled(new ScreenEvent.MouseButtonReleased.Pre(screen, x, y, button))) {
            screen.mouseReleased(x, y, button);
        }
    }

    private void scroll(double x, double y, double delta) {
        moveMouse(x, y);
        Screen screen = minecraft.screen;
        if (screen == null) {
            // As in the game, the in-world event carries the cursor in window pixels.
            report(cancelled(new InputEvent.MouseScrollingEvent(delta, minecraft.mouseHandler.xpos(), minecraft.mouseHandler.ypos())), false);
            return;
        }
        boolean cancelled = cancelled(new ScreenEvent.MouseScrolled.Pre(screen, x, y, delta));
        // The horizontal scroll is always 0 here, where the game passes the sideways scroll as
        // well.
        report(cancelled, !cancelled && screen.mouseScrolled(x, y, 0.0D, delta));
    }

    private void moveMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
        double scale = minecraft.getWindow().getGuiScale();
        minecraft.mouseHandler.setPosition(x * scale, y * scale);
    }

    private boolean cancelled(net.neoforged.bus.api.Event event) {
        gameBus.post(event);
        return event instanceof ICancellableEvent cancellable && cancellable.isCanceled();
    }

    private static void report(boolean cancelled, boolean handled) {
        System.out.println(cancelled ? "Input consumed by a listener (event cancelled)." : handled ? "Input handled by the screen." : "Input not handled.");
    }

    /** N client ticks at the game's pace, 20 a second, with a frame drawn after each. */
    private void tick(int count) throws IOException {
        BufferedImage frame = newImage();
        for (int i = 0; i < count; i++) {
            long start = System.nanoTime();
            NetworkRegistry.processPending();
            if (minecraft.screen != null) {
                minecraft.screen.tick();
            }
            // Only the Post tick event is posted; the game posts ClientTickEvent.Pre before the
            // tick as well.
            gameBus.post(new ClientTickEvent.Post());
            renderFrame(frame);
            long left = 50L - (System.nanoTime() - start) / 1_000_000L;
            if (left > 0) {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    throw new IOException(ex);
                }
            }
        }
    }

    /** Renders one frame: the open screen and its Render.Post event, or the HUD layer event. */
    public GuiGraphics renderFrame(BufferedImage image) {
        GuiGraphics graphics = new GuiGraphics(image, (int) minecraft.getWindow().getGuiScale());
        // The world behind the GUI.
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), 0xFF4A6B8A);
        Screen screen = minecraft.screen;
        if (screen != null) {
            // Partial tick is 0 and no ScreenEvent.Render.Pre is posted, while the game posts the
            // Pre event before the screen renders.
            screen.render(graphics, (int) mouseX, (int) mouseY, 0.0F);
            gameBus.post(new ScreenEvent.Render.Post(screen, graphics, (int) mouseX, (int) mouseY, 0.0F));
        } else {
            // Of all the HUD layers only this one's Post event is posted, with no Pre; the game
            // posts Pre and Post for each layer it draws.
            gameBus.post(new RenderGuiLayerEvent.Post(VanillaGuiLayers.SAVING_INDICATOR, graphics));
        }
        return graphics;
    }

    private BufferedImage newImage() {
        return new BufferedImage(minecraft.getWindow().getScreenWidth(), minecraft.getWindow().getScreenHeight(), BufferedImage.TYPE_INT_ARGB);
    }

    private void screenshot(String file) throws IOException {
        BufferedImage image = newImage();
        renderFrame(image);
        ImageIO.write(image, "png", new File(file));
        System.out.println("Saved screenshot " + file);
    }

    private void printScreen() {
        GuiGraphics graphics = renderFrame(newImage());
        System.out.println("Screen: " + (minecraft.screen == null ? "<none>" : minecraft.screen.getClass().getName()));
        for (GuiGraphics.DrawnText text : graphics.texts()) {
            System.out.println("  " + text.x() + "," + text.y() + " " + text.text());
        }
    }

    /** /test runall: every @GameTest method of every @GameTestHolder class of the mod. */
    private void runGameTests() {
        int passed = 0;
        int failed = 0;
        for (Class<?> holder : modClasses) {
            if (!holder.isAnnotationPresent(GameTestHolder.class)) {
                continue;
            }
            List<Method> tests = Arrays.stream(holder.getDeclaredMethods())
                .filter(method -> method.isAnnotationPresent(GameTest.class))
                .sorted(Comparator.comparing(Method::getName))
                .toList();
            for (Method test : tests) {
                String name = holder.getSimpleName().toLowerCase() + "." + test.getName().toLowerCase();
                // Each test method runs once, straight away, in a fresh level with no structure,
                // so it passes only if it has succeeded when the method returns; the game runs a
                // test over ticks in its placed structure until it succeeds or times out.
                GameTestHelper helper = new GameTestHelper(new ServerLevel());
                String failure;
                try {
                    test.setAccessible(true);
                    test.invoke(null, helper);
                    failure = helper.hasSucceeded() ? null : "the test did not succeed";
                } catch (InvocationTargetException ex) {
                    failure = ex.getCause() instanceof GameTestAssertException ? ex.getCause().getMessage() : String.valueOf(ex.getCause());
                } catch (IllegalAccessException ex) {
                    failure = String.valueOf(ex);
                }
                if (failure == null) {
                    passed++;
                    System.out.println("[Chat] " + name + ": passed");
                } else {
                    failed++;
                    System.out.println("[Chat] " + name + ": failed: " + failure);
                }
            }
        }
        System.out.println("[Chat] Game tests: " + passed + " passed, " + failed + " failed");
    }
}
