package fr.brivevio.kitchen.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brivevio.kitchen.TestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Every Text.* key the code reads has a non-empty text in each language the settings offer.
 */
class TextsTest {

    @BeforeAll
    static void loadSettings() throws Exception {
        // The settings are read once per JVM, so the shared set-up must be the first to read them.
        TestSupport.init();
    }

    @ParameterizedTest
    @ValueSource(strings = {"french", "french_canada", "english", "spanish", "arabic"})
    void everyKeyReadByTheCodeHasAText(String language) throws Exception {
        Set<String> keys = keysReadByTheCode();
        assertTrue(keys.size() > 40, "keys found: " + keys);

        String saved = ConfigurationManager.INSTANCE.appConfig.getMain_langue();
        ConfigurationManager.INSTANCE.appConfig.setMain_langue(language);
        try {
            Utils.loadLanguages();
            for (String key : keys) {
                String text = Utils.getIntString(key);
                assertTrue(text != null && !text.isBlank(), language + ": no text for " + key);
            }
        } finally {
            ConfigurationManager.INSTANCE.appConfig.setMain_langue(saved);
        }
    }

    /** The literal keys passed to Utils.getIntString in the built sources. */
    private static Set<String> keysReadByTheCode() throws Exception {
        Pattern call = Pattern.compile("getIntString\\(\\s*\"(Text\\.[^\"]+)\"");
        Set<String> keys = new TreeSet<>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                Matcher m = call.matcher(Files.readString(file));
                while (m.find()) {
                    keys.add(m.group(1));
                }
            }
        }
        return keys;
    }
}
