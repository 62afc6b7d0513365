package pdx.dev.fbactors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A mod in the mods folder whose injection finds no target stops the start with Mixin's error. */
class MixinFailureTest {
    @TempDir
    Path dir;

    @Test
    void failedInjectionStopsTheStart() throws Exception {
        Path source = dir.resolve("src/broken/MixinBroken.java");
        Files.createDirectories(source.getParent());
        Files.writeString(source, """
                package broken;
                @org.spongepowered.asm.mixin.Mixin(value = net.minecraft.class_4184.class, remap = false)
                public class MixinBroken {
                    @org.spongepowered.asm.mixin.injection.Inject(method = "noSuchMethod",
                            at = @org.spongepowered.asm.mixin.injection.At("HEAD"))
                    private void broken(org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {}
                }
                """);
        Path classes = dir.resolve("classes");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-proc:none", "-d", classes.toString(),
                "-cp", System.getProperty("java.class.path"), source.toString()));
        Path game = dir.resolve("game");
        Files.createDirectories(game.resolve("mods"));
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(game.resolve("mods/broken.jar")))) {
            put(jar, "fabric.mod.json", "{\"id\": \"broken\", \"version\": \"1\", \"mixins\": [\"broken.mixins.json\"]}");
            put(jar, "broken.mixins.json", "{\"required\": true, \"package\": \"broken\", \"client\": [\"MixinBroken\"],"
                    + " \"injectors\": {\"defaultRequire\": 1}}");
            jar.putNextEntry(new JarEntry("broken/MixinBroken.class"));
            jar.write(Files.readAllBytes(classes.resolve("broken/MixinBroken.class")));
        }
        String out = GameRun.play(game, "open demo 400");
        assertTrue(out.contains("[loader] mod broken"), out);
        assertTrue(out.contains("Mixin failed, the game cannot start"), out);
        assertFalse(out.contains("[game] ready"), out);
    }

    private static void put(JarOutputStream jar, String name, String text) throws Exception {
        jar.putNextEntry(new JarEntry(name));
        OutputStream out = jar;
        out.write(text.getBytes());
    }
}
