package zalritia.dm.ui;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Helpers of the window tests: a temporary user folder and bounded waits.
 */
final class UiTestSupport {

    /** Sets System property dm.user to a new temporary folder and returns it. */
    static File useTempUserFolder() throws Exception {
        File folder = Files.createTempDirectory("dmuser").toFile();
        System.setProperty("dm.user", folder.getAbsolutePath() + File.separator);
        return folder;
    }

    /** Waits up to five seconds for the condition. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** The components of that class inside the container, depth first. */
    static <T extends Component> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(find((Container) component, type));
            }
        }
        return found;
    }
}
