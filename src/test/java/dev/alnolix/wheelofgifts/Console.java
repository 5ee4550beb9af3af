package dev.alnolix.wheelofgifts;

import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * The console host started as the README starts it, in a JVM of its own, with lines typed on its
 * standard input and what it prints read back line by line. Its game folder lies under target/.
 */
final class Console implements AutoCloseable {
    private static final long WAIT_MILLIS = 40_000L;
    private static final String USAGE = "Lines: ";
    final Path gameDir;
    private final Process process;
    private final Writer input;
    private final BlockingQueue<String> output = new LinkedBlockingQueue<>();

    /** Starts on the game folder as it is, so a second start is a restart. */
    Console(Path gameDir) throws IOException {
        this.gameDir = gameDir;
        Files.createDirectories(gameDir);
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.server.ConsoleHost", gameDir.toString())
                .redirectError(gameDir.resolve("log.txt").toFile())
                .start();
        input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                lines.lines().forEach(output::add);
            } catch (IOException | UncheckedIOException ignored) {
                // The host has gone; expect reports what is missing.
            }
        });
        reader.setDaemon(true);
        reader.start();
        expect("Ready:");
    }

    /** An empty game folder under target/games, with the config and player data given, if any. */
    static Path game(String name, String config, String data) throws IOException {
        Path dir = Path.of("target", "games", name);
        if (Files.exists(dir)) {
            try (Stream<Path> paths = Files.walk(dir)) {
                for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(path);
                }
            }
        }
        if (config != null) {
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/wheel-of-gifts.json"), config);
        }
        if (data != null) {
            Files.createDirectories(dir.resolve("world/data"));
            Files.writeString(dir.resolve("world/data/wheel-of-gifts.json"), data);
        }
        return dir;
    }

    /** Player data for the store file: Steve's record, in JSON, as the mod would have written it. */
    static String steve(String fields) {
        return "{\"players\": {\"" + id("Steve") + "\": {" + fields + "}}}";
    }

    /** The id that an offline server gives a name. */
    static UUID id(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    void type(String... lines) throws IOException {
        for (String line : lines) {
            input.write(line + "\n");
        }
        input.flush();
    }

    /** Skips lines until one contains the text, and returns it. */
    String expect(String text) {
        return readUntil(line -> line.contains(text), "line with \"" + text + "\"").getLast();
    }

    /** Types the lines and returns all that they print, up to the usage that a bad line after them prints. */
    List<String> run(String... lines) throws IOException {
        type(lines);
        type("?");
        List<String> printed = readUntil(line -> line.startsWith(USAGE), "end of output");
        return printed.subList(0, printed.size() - 1);
    }

    /** The output of run joined, for assertions that look for a line anywhere in it. */
    String all(String... lines) throws IOException {
        return String.join("\n", run(lines));
    }

    /** Runs the line again every 100 ms until its output has the text, and returns that output. */
    String await(String line, String text) throws IOException, InterruptedException {
        long deadline = System.currentTimeMillis() + WAIT_MILLIS;
        String shown = all(line);
        while (!shown.contains(text) && System.currentTimeMillis() < deadline) {
            Thread.sleep(100L);
            shown = all(line);
        }
        return shown.contains(text) ? shown : fail("No \"" + text + "\" in: " + shown);
    }

    /** Types stop and waits until the host has saved and exited. */
    void stop() throws IOException, InterruptedException {
        type("stop");
        if (!process.waitFor(WAIT_MILLIS, TimeUnit.MILLISECONDS)) {
            fail("The host did not stop");
        }
    }

    JsonObject data() throws IOException {
        return JsonParser.parseString(Files.readString(gameDir.resolve("world/data/wheel-of-gifts.json"))).getAsJsonObject();
    }

    JsonObject player(String name) throws IOException {
        return data().getAsJsonObject("players").getAsJsonObject(id(name).toString());
    }

    /** The lines read up to and with the first that is the last. */
    private List<String> readUntil(Predicate<String> last, String what) {
        List<String> read = new ArrayList<>();
        long deadline = System.currentTimeMillis() + WAIT_MILLIS;
        try {
            for (String line = next(deadline); line != null; line = next(deadline)) {
                read.add(line);
                if (last.test(line)) {
                    return read;
                }
            }
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
        return fail("No " + what + "; printed: " + read);
    }

    private String next(long deadline) throws InterruptedException {
        return output.poll(Math.max(0L, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
    }

    @Override
    public void close() {
        process.destroy();
    }
}
