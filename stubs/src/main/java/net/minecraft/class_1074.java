// Stand-in for Minecraft (I18n): translations from every assets/*/lang/en_us.json on the classpath.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class class_1074 {
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();

    static {
        try {
            ClassLoader loader = class_1074.class.getClassLoader();
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL assets = roots.nextElement();
                for (String namespace : namespaces(assets)) {
                    URL lang = new URL(assets.toString().replaceAll("/$", "") + "/" + namespace + "/lang/en_us.json");
                    try (Reader reader = new InputStreamReader(lang.openStream(), StandardCharsets.UTF_8)) {
                        Map<String, String> entries = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
                        TRANSLATIONS.putAll(entries);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the language files", e);
        }
    }

    private class_1074() {}

    /** The namespaces under this assets folder that have an en_us language file. */
    private static List<String> namespaces(URL assets) throws Exception {
        List<String> names = new ArrayList<>();
        if (assets.getProtocol().equals("jar")) {
            JarFile jar = ((JarURLConnection) assets.openConnection()).getJarFile();
            jar.stream().map(e -> e.getName().split("/"))
                    .filter(p -> p.length == 4 && p[0].equals("assets") && p[2].equals("lang") && p[3].equals("en_us.json"))
                    .map(p -> p[1]).forEach(names::add);
        } else {
            try (Stream<Path> dirs = Files.list(Path.of(assets.toURI()))) {
                dirs.filter(d -> Files.isRegularFile(d.resolve("lang/en_us.json"))).forEach(d -> names.add(d.getFileName().toString()));
            } catch (IOException e) {
                return names;
            }
        }
        return names;
    }

    /** The translation of key, formatted with args; the key itself when there is none. */
    public static String method_4662(String key, Object... args) {
        String text = TRANSLATIONS.getOrDefault(key, key);
        // With no args the text comes back unformatted, so "100%%" stays as is, and a bad pattern
        // throws; the game's I18n always formats, and it returns a "Format error" string instead
        // of throwing.
        return args.length == 0 ? text : String.format(text, args);
    }
}
