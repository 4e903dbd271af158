// Stand-in for the host's (NeoForge's) config spec: the settings a mod defines, with their
// defaults, comments and checks, loaded from and saved to a TOML file through night-config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class ModConfigSpec {
    private final Map<List<String>, String> sectionComments;
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(Map<List<String>, String> sectionComments, List<ConfigValue<?>> values) {
        this.sectionComments = sectionComments;
        this.values = values;
    }

    /**
     * Keeps each value in the file that passes its type, range or element check, puts the default
     * in place of the rest, and saves the file so that it lists every setting with its comment.
     */
    public void load(Path path) {
        try {
            Files.createDirectories(path.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try (CommentedFileConfig file = CommentedFileConfig.builder(path, TomlFormat.instance())
                .sync().preserveInsertionOrder().build()) {
            file.load();
            sectionComments.forEach(file::setComment);
            for (ConfigValue<?> value : values) {
                Object raw = file.get(value.path);
                if (!value.load(raw) && raw != null) {
                    System.out.println("[config] " + String.join(".", value.path) + " = " + raw
                            + " is not allowed; using the default " + value.defaultValue);
                }
                file.set(value.path, value.get());
                if (value.comment != null) {
                    file.setComment(value.path, value.comment);
                }
            }
            file.save();
        }
    }

    public static final class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        /** The comment goes to the next section or setting defined. */
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            if (comment != null) {
                sectionComments.put(List.copyOf(path), takeComment());
            }
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String key, T defaultValue) {
            return add(new ConfigValue<>(pathTo(key), takeComment(), defaultValue,
                    o -> defaultValue.getClass().isInstance(o)));
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(pathTo(key), takeComment(), defaultValue, o -> o instanceof Boolean));
        }

        /**
         * No range is added to the comment here, unlike NeoForge, which appends the allowed range
         * to a ranged setting's comment.
         */
        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(pathTo(key), takeComment(), defaultValue,
                    o -> (o instanceof Integer || o instanceof Long)
                            && ((Number) o).longValue() >= min && ((Number) o).longValue() <= max));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(pathTo(key), takeComment(), defaultValue,
                    o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String key, List<? extends T> defaultValue,
                                                             Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(pathTo(key), takeComment(), defaultValue,
                    o -> o instanceof List<?> list && list.stream().allMatch(elementValidator)));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(sectionComments, values);
        }

        private List<String> pathTo(String key) {
            List<String> full = new ArrayList<>(path);
            full.add(key);
            return List.copyOf(full);
        }

        private String takeComment() {
            String taken = comment;
            comment = null;
            return taken;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final String comment;
        private final T defaultValue;
        private final Predicate<Object> check;
        private volatile T value;

        ConfigValue(List<String> path, String comment, T defaultValue, Predicate<Object> check) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.check = check;
            this.value = defaultValue;
        }

        /**
         * Before load runs, this returns the default, while NeoForge's get throws an
         * IllegalStateException when the config is not yet loaded.
         */
        public T get() {
            return value;
        }

        /**
         * Only the in-memory value changes, and a later load replaces it with the file's value; in
         * NeoForge, set writes into the loaded config, which save then stores in the file.
         */
        public void set(T value) {
            this.value = value;
        }

        /** Returns whether the file's value was kept; otherwise the default is put in its place. */
        private boolean load(Object raw) {
            boolean kept = raw != null && check.test(raw);
            value = kept ? convert(raw) : defaultValue;
            return kept;
        }

        /** Turns a checked file value into this setting's type. */
        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, Boolean defaultValue, Predicate<Object> check) {
            super(path, comment, defaultValue, check);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, String comment, Integer defaultValue, Predicate<Object> check) {
            super(path, comment, defaultValue, check);
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, String comment, Double defaultValue, Predicate<Object> check) {
            super(path, comment, defaultValue, check);
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }
}
