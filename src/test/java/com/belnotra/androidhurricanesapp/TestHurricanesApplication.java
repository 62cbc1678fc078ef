package com.belnotra.androidhurricanesapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belmenia.sdk.PushEndpoint;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.view.HurricanesApplication;
import com.belnotra.appconfig.main.AppConfiguration;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import feedserver.FeedServer;
import pushserver.PushServer;

/**
 * The program's own application start (robolectric.properties), run against the stand-in servers:
 * the feed server serves a fresh copy of stubs/feedserver/data for each test, the push SDK is pointed
 * at the push server, and the station's configuration document is stored as the app's downloaded
 * configuration before HurricanesApplication.onCreate runs.
 */
public class TestHurricanesApplication extends HurricanesApplication {
    public static FeedServer sFeedServer;
    public static PushServer sPushServer;
    /** The folder the feed server serves; tests may change its files. */
    public static File sDataDir;
    /** Applied to the served configuration document; set in @BeforeClass, reset in @AfterClass. */
    public static UnaryOperator<String> sConfigurationEdit = UnaryOperator.identity();

    @Override
    public void onCreate() {
        try {
            if (sFeedServer == null) {
                sDataDir = Files.createTempDirectory("feed").toFile();
                sFeedServer = new FeedServer(sDataDir).start(0);
                sPushServer = new PushServer().start(0);
            }
            copyData(new File(FeedServer.DEFAULT_DATA_FOLDER).toPath(), sDataDir.toPath());
            File config = new File(sDataDir, "config.json");
            String document = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
            Files.write(config.toPath(), sConfigurationEdit.apply(document).getBytes(StandardCharsets.UTF_8));
            Files.write(new File(getFilesDir(), AppConfiguration.STORED_CONFIGURATION_FILE).toPath(),
                    read(sFeedServer.getBaseUrl() + "/config.json").getBytes(StandardCharsets.UTF_8));
            PushEndpoint.set(sPushServer.getBaseUrl());
            releasePresenter();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /** A Presenter left by an earlier test holds that test's context and data. */
    private static void releasePresenter() throws Exception {
        Field field = Presenter.class.getDeclaredField("sPresenter");
        field.setAccessible(true);
        Presenter presenter = (Presenter) field.get(null);
        if (presenter != null) {
            presenter.release();
        }
    }

    private static void copyData(Path from, Path to) throws IOException {
        try (Stream<Path> old = Files.walk(to)) {
            old.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(to)).forEach(p -> p.toFile().delete());
        }
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    public static String read(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Writes a file of the served data folder, e.g. "landing.json". */
    public static void serve(String name, String text) throws IOException {
        Files.write(new File(sDataDir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until condition holds (background work such as HttpTask finishes meanwhile). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Builds and starts the activity that started intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
