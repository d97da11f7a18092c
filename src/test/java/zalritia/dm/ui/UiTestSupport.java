/*
 * Static helpers shared by the window tests of this package.
 */
package zalritia.dm.ui;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the window tests: a temporary user folder and the components of a window.
 */
final class UiTestSupport {

    /** Sets System property dm.user to a new temporary folder and returns it. */
    static File useTempUserFolder() throws Exception {
        File folder = Files.createTempDirectory("dmuser").toFile();
        // Each call makes a new folder, so tests do not see each other's files; the earlier
        // dm.user value is not restored.
        System.setProperty("dm.user", folder.getAbsolutePath() + File.separator);
        return folder;
    }

    /** The components of that class inside the container, depth first. */
    static <T extends Component> List<T> find(Container container, Class<T> type) {
        // Recurses into every child that is a Container, a match included, so components nested in
        // panels or toolbars are found; a parent comes before its children.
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
