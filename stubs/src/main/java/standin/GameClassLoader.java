// Stand-in loader: loads the game and the mods through Mixin's transformer; libraries come from the
// parent loader.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class GameClassLoader extends URLClassLoader {
    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "org.spongepowered.", "org.objectweb.",
            "org.slf4j.", "io.netty.", "org.joml.", "org.lwjgl.", "com.google.", "org.jetbrains.", "org.junit.",
            "org.opentest4j.", "org.apache.", "standin.StandIn", "standin.Main", "standin.GameClassLoader"};

    static {
        registerAsParallelCapable();
    }

    IMixinTransformer transformer;

    GameClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Unlike URLClassLoader, which asks its parent first, only these prefixes reach the
        // parent; other classes are defined here from transformed resource bytes, or throw
        // ClassNotFoundException.
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes;
                try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
                    if (in == null) throw new ClassNotFoundException(name);
                    bytes = in.readAllBytes();
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                bytes = transformer.transformClassBytes(name, name, bytes);
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(loaded);
            return loaded;
        }
    }
}
