// Stand-in for NeoForge's ModConfigSpec (host stub, not the game's code).
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * A config spec: values defined by path with defaults. get() gives the default until the config
 * is loaded from its file (a plain TOML subset: [section] and key = value) or set.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /** Host-internal: reads the file (writing one with the defaults if it is missing). */
    public void load(Path file) throws IOException {
        if (!Files.exists(file)) {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, defaultsToml());
            return;
        }
        Map<String, String> read = new HashMap<>();
        String section = "";
        for (String raw : Files.readAllLines(file)) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[") && line.endsWith("]")) { section = line.substring(1, line.length() - 1).strip() + "."; continue; }
            int eq = line.indexOf('=');
            // A trailing # comment stays part of the value text here, so the parser rejects the
            // value and the default is used, although TOML allows such comments.
            if (eq > 0) read.put(section + line.substring(0, eq).strip(), line.substring(eq + 1).strip());
        }
        for (ConfigValue<?> v : values) {
            String s = read.get(String.join(".", v.path));
            v.load(s);
        }
    }

    /** Host-internal: every value back to its default. */
    public void reset() {
        for (ConfigValue<?> v : values) v.load(null);
    }

    private String defaultsToml() {
        StringBuilder sb = new StringBuilder();
        String section = null;
        for (ConfigValue<?> v : values) {
            String sec = String.join(".", v.path.subList(0, v.path.size() - 1));
            if (!sec.equals(section)) {
                if (!sec.isEmpty()) sb.append('[').append(sec).append("]\n");
                section = sec;
            }
            for (String c : v.comment) sb.append("# ").append(c).append('\n');
            sb.append(v.path.get(v.path.size() - 1)).append(" = ").append(v.defaultValue).append("\n\n");
        }
        return sb.toString();
    }

    public static class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = new String[0];

        public Builder comment(String... lines) {
            comment = lines;
            return this;
        }

        public Builder push(String path) {
            current.addAll(List.of(path.split("\\.")));
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            for (int i = 0; i < count; i++) current.remove(current.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(path), defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path(path), defaultValue, min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private List<String> path(String path) {
            List<String> p = new ArrayList<>(current);
            p.addAll(List.of(path.split("\\.")));
            return p;
        }

        private <V extends ConfigValue<?>> V add(V v) {
            v.comment = comment;
            comment = new String[0];
            values.add(v);
            return v;
        }
    }

    public static class ConfigValue<T> {
        final List<String> path;
        final T defaultValue;
        private final Function<String, T> parser;
        String[] comment = new String[0];
        private T value;

        ConfigValue(List<String> path, T defaultValue, Function<String, T> parser) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.parser = parser;
            this.value = defaultValue;
        }

        /**
         * Before any load this returns the default, whereas NeoForge's get() throws
         * IllegalStateException while the config is not yet loaded.
         */
        public T get() { return value; }
        public void set(T value) { this.value = value; }

        /** A missing or invalid text gives the default, as the game corrects a bad config. */
        void load(String text) {
            T v = null;
            if (text != null) {
                try { v = parser.apply(text); } catch (RuntimeException ignored) { }
            }
            // A bad value is replaced by the default only in memory, and the file keeps the bad
            // text, while NeoForge corrects the file and saves it.
            value = v == null ? defaultValue : v;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean def) {
            super(path, def, s -> s.equals("true") ? Boolean.TRUE : s.equals("false") ? Boolean.FALSE : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int def, int min, int max) {
            super(path, def, s -> {
                int i = Integer.parseInt(s);
                return i < min || i > max ? null : i;
            });
        }
    }
}
