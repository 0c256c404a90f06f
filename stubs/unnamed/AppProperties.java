package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Stands in for the phone's application properties (the attributes of the application's
 * descriptor): read from app.properties, shipped with the main code.
 */
public final class AppProperties {
    private static final Properties values = new Properties();

    static {
        try (InputStream in = AppProperties.class.getResourceAsStream("/app.properties")) {
            values.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The value of the property, or null when the application has no such property. */
    public static String get(String key) {
        return values.getProperty(key);
    }
}
