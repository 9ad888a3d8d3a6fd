// Stand-in for Minecraft 1.21.1's Language (host stub, not the game's code).
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Translations: every assets/&lt;namespace&gt;/lang/en_us.json found on the classpath (directories
 * and jars), read with Gson.
 */
public class Language {
    private static Language instance;
    private final Map<String, String> table;

    protected Language(Map<String, String> table) {
        this.table = table;
    }

    public static synchronized Language getInstance() {
        // Loaded once and never replaced; Minecraft's Language also has inject, through which the
        // client swaps in the selected language.
        if (instance == null) instance = new Language(loadDefault());
        return instance;
    }

    public String getOrDefault(String key, String fallback) { return table.getOrDefault(key, fallback); }

    private static Map<String, String> loadDefault() {
        Map<String, String> table = new HashMap<>();
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    readAll(Path.of(url.toURI()), table);
                } else if (url.getProtocol().equals("jar")) {
                    String jar = url.toString().substring(0, url.toString().indexOf("!/"));
                    try (FileSystem fs = FileSystems.newFileSystem(java.net.URI.create(jar), Map.of())) {
                        readAll(fs.getPath("/assets"), table);
                    } catch (java.nio.file.FileSystemAlreadyExistsException e) {
                        readAll(FileSystems.getFileSystem(java.net.URI.create(jar)).getPath("/assets"), table);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the language files", e);
        }
        return table;
    }

    private static void readAll(Path assets, Map<String, String> table) throws IOException {
        try (Stream<Path> dirs = Files.list(assets)) {
            for (Path ns : (Iterable<Path>) dirs::iterator) {
                Path file = ns.resolve("lang").resolve("en_us.json");
                if (!Files.isRegularFile(file)) continue;
                try (Reader r = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
                    JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                    // Values are stored as written; Minecraft's loader also rewrites %d and %f
                    // style format specifiers into %s.
                    for (Map.Entry<String, JsonElement> e : o.entrySet()) table.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }
    }
}
