// Stand-in loader and start: finds the mods' fabric.mod.json (on the classpath or as jars in
// <gameDir>/mods), bootstraps Mixin with their configs, loads the game through a transforming class
// loader, forces every mixin target to load (a failed injection stops the start) and runs the game.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Main {
    private static final Set<String> CONFIGS = new LinkedHashSet<>();
    private static final Set<Config> ADDED = new LinkedHashSet<>();
    private static IMixinTransformer transformer;

    private Main() {}

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.exit(run(gameDir, input));
    }

    /** Starts the game in gameDir and plays the console lines of input; returns the exit code. */
    public static int run(Path gameDir, BufferedReader input) throws Exception {
        Files.createDirectories(gameDir.resolve("mods"));
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(Path.of(entry).toUri().toURL());
        }
        try (Stream<Path> jars = Files.list(gameDir.resolve("mods"))) {
            for (Path jar : jars.filter(p -> p.toString().endsWith(".jar")).sorted().toList()) urls.add(jar.toUri().toURL());
        }
        URLClassLoader finder = new URLClassLoader(urls.toArray(URL[]::new), null);
        List<String> entrypoints = new ArrayList<>();
        List<String> configs = new ArrayList<>();
        // Dependencies and other fields of fabric.mod.json are not read or checked here, unlike
        // Fabric Loader.
        for (URL modJson : Collections.list(finder.getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (Reader reader = new InputStreamReader(modJson.openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(reader).getAsJsonObject();
            }
            System.out.println("[loader] mod " + mod.get("id").getAsString() + " " + (mod.has("version") ? mod.get("version").getAsString() : ""));
            // Only client entrypoints are collected; Fabric Loader also runs each mod's main
            // entrypoints, ahead of the client ones.
            if (mod.has("entrypoints") && mod.getAsJsonObject("entrypoints").has("client")) {
                for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                    entrypoints.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
                }
            }
            JsonArray mixins = mod.has("mixins") ? mod.getAsJsonArray("mixins") : new JsonArray();
            for (JsonElement mixin : mixins) {
                // The environment of an object entry is not checked, so a config meant only for
                // the server is added too, where Fabric Loader would skip it on the client.
                configs.add(mixin.isJsonObject() ? mixin.getAsJsonObject().get("config").getAsString() : mixin.getAsString());
            }
        }
        finder.close();

        GameClassLoader loader;
        try {
            loader = new GameClassLoader(urls.toArray(URL[]::new), Main.class.getClassLoader());
            StandInMixinService.gameLoader = loader;
            loader.transformer = bootstrap(configs);
            Class<?> game = loader.loadClass("standin.game.Game");
            for (Config config : ADDED) {
                for (String target : config.getConfig().getTargets()) Class.forName(target, false, loader);
            }
            Method run = game.getMethod("run", Path.class, List.class, BufferedReader.class);
            run.invoke(null, gameDir, entrypoints, input);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception cause ? cause : e;
        } catch (Throwable e) {
            System.out.println("[loader] Mixin failed, the game cannot start: " + e);
            for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) System.out.println("[loader]   caused by " + cause);
            return 1;
        }
        return 0;
    }

    /** Bootstraps Mixin once per process; configs are added as mods name them. */
    private static synchronized IMixinTransformer bootstrap(List<String> configs) throws ReflectiveOperationException {
        boolean first = transformer == null;
        if (first) MixinBootstrap.init();
        for (String config : configs) {
            if (CONFIGS.add(config)) Mixins.addConfiguration(config);
        }
        ADDED.addAll(Mixins.getConfigs());
        if (first) {
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            transformer = StandInMixinService.transformerFactory.createTransformer();
        }
        return transformer;
    }

}
