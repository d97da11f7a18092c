/*
 * Calls ApplicationLauncher's helpers with fixed OS names and compares the command arrays and URIs
 * they return.
 */
package zalritia.dm.ui;

import java.io.File;
import java.net.URI;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Help > Help gives the browser the help page, Touch settings opens the Windows pen and touch
 * settings; neither is started here.
 */
public class ApplicationLauncherTest {

    @Test
    public void helpPageOfTheWorkingDirectoryOpensInTheBrowser() {
        // The path HelpAction falls back to, relative to the working directory.
        File help = new File("help" + File.separator + "en_US" + File.separator + "DeviceManager.htm");
        // The test must run from the project root: the help page has to exist relative to the
        // working directory, or the test fails here.
        assertTrue(help.getAbsolutePath(), help.isFile());
        URI uri = ApplicationLauncher.toUri("file:".concat(help.getAbsolutePath()));
        assertEquals(help.getAbsoluteFile(), new File(uri));
        // The opener is chosen by OS name: xdg-open for Linux, open for Mac OS X, rundll32 with
        // url.dll's handler for Windows; the URI is always the last element.
        assertArrayEquals(new String[] {"xdg-open", uri.toString()}, ApplicationLauncher.openerCommand("Linux", uri.toString()));
        assertArrayEquals(new String[] {"open", "u"}, ApplicationLauncher.openerCommand("Mac OS X", "u"));
        assertArrayEquals(new String[] {"rundll32", "url.dll,FileProtocolHandler", "u"},
                ApplicationLauncher.openerCommand("Windows 7", "u"));
        // A path with spaces is no valid URI as it stands.
        assertEquals(new File("/tmp/a b/x.htm").toURI(), ApplicationLauncher.toUri("file:/tmp/a b/x.htm"));
        // A URI that is already valid, such as an http address, comes back unchanged.
        assertEquals("http://localhost/x", ApplicationLauncher.toUri("http://localhost/x").toString());
    }

    @Test
    public void touchSettingsOnlyOnWindows() {
        assertArrayEquals(new String[] {"control.exe", "/name", "Microsoft.PenAndTouch"},
                ApplicationLauncher.touchSettingsCommand("Windows 8"));
        // A non-Windows name such as Linux yields null instead of a command.
        assertNull(ApplicationLauncher.touchSettingsCommand("Linux"));
    }
}
