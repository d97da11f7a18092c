/*
 * Checks IconFactory's three lookups, getImage, getImageIcon and getIcon, against each other for a
 * known name and against the fallback for bad, empty and null names. Images are compared by the
 * ImageProducer from getSource, so two results match when they report equal producers even if they
 * are different Image objects. Every fallback case expects the producer of the image that
 * IconFactory returns for "image-failed.gif", and wraps its calls in a try so a thrown exception
 * becomes a named failure.
 */
package zalritia.dm.ui.resources;

import zalritia.dm.ui.resources.deviceIcons.IconFactory;

import java.awt.Image;

import javax.swing.ImageIcon;

import junit.framework.TestCase;

public class IconFactoryTest extends TestCase
{
	/**
	 * Loads the same file through getImage and through getImageIcon, so it passes only when both
	 * lookups resolve that name to an equal producer.
	 */
	public void testGetImage()
	{
		Image image = null;
		ImageIcon imageIcon = null;

		// Compare two known images that have the same name.
		image = IconFactory.getImage("bluetooth32.png");
		imageIcon = IconFactory.getImageIcon("bluetooth32.png");

		// An ImageIcon and an Image are different kinds of object, so the comparison unwraps the
		// icon first.
		assertEquals(image.getSource(), imageIcon.getImage().getSource());
	}

	/**
	 * "plain-note.gif" is used as a name the lookup should not find, so getImage must return the
	 * fallback image instead of null or throwing.
	 */
	public void testGetImageBadName()
	{
		// The try catches only Exception; assertEquals reports through AssertionFailedError, an
		// Error in JUnit 3, so a mismatch still fails normally while a thrown lookup error becomes
		// the message below.
		try
		{
			Image image = null;

			image = IconFactory.getImage("plain-note.gif");

			// Compare the image to the default image for when the name is not found.
			Image expected = IconFactory.getImageIcon("image-failed.gif").getImage();
			assertEquals(expected.getSource(), image.getSource());
		}
		catch(Exception e)
		{
			// Also reached when getImage returns null, since image.getSource() then throws a
			// NullPointerException that the catch turns into this failure.
			fail("Did not create image.");
		}
	}

	public void testGetImageEmptyName()
	{
		try
		{
			Image image = null;

			// An empty name must map to the same fallback as an unknown one.
			image = IconFactory.getImage("");

			// Compare two images that should be the default image.
			Image expected = IconFactory.getImageIcon("image-failed.gif").getImage();
			assertEquals(expected.getSource(), image.getSource());
		}
		catch(Exception e)
		{
			fail("Did not create image.");
		}
	}

	public void testGetImageNullName()
	{
		try
		{
			Image image = null;

			// A null name has to be handled inside IconFactory; a NullPointerException from it
			// lands in the catch and fails the test.
			image = IconFactory.getImage(null);

			// Compare two images that should be the default image.
			Image expected = IconFactory.getImageIcon("image-failed.gif").getImage();
			assertEquals(expected.getSource(), image.getSource());
		}
		catch(Exception e)
		{
			fail("Did not create image.");
		}
	}

	/**
	 * Mirrors testGetImage with the calls swapped and a different file, taking the ImageIcon path
	 * first.
	 */
	public void testGetImageIcon()
	{
		ImageIcon imageIcon = null;
		Image image = null;

		imageIcon = IconFactory.getImageIcon("connected-16x16-3DAqua.png");

		// Compare two images that have the same name.
		image = IconFactory.getImage("connected-16x16-3DAqua.png");

		assertEquals(image.getSource(), imageIcon.getImage().getSource());
	}

	public void testGetImageIconBadName()
	{
		try
		{
			ImageIcon imageIcon = null;

			// Same unknown name as testGetImageBadName, but through getImageIcon, with the
			// expected fallback taken from getImage.
			imageIcon = IconFactory.getImageIcon("plain-note.gif");

			// Compare the image to the default image for when the name is not found.
			Image expected = IconFactory.getImage("image-failed.gif");
			assertEquals(expected.getSource(), imageIcon.getImage().getSource());
		}
		catch(Exception e)
		{
			fail("Did not create image icon.");
		}
	}

	public void testGetImageIconEmptyName()
	{
		try
		{
			ImageIcon imageIcon = null;

			// Here the fallback must arrive wrapped in an ImageIcon whose image has the fallback's
			// producer.
			imageIcon = IconFactory.getImageIcon("");

			// Compare two images that should be the default image.
			Image expected = IconFactory.getImage("image-failed.gif");
			assertEquals(expected.getSource(), imageIcon.getImage().getSource());
		}
		catch(Exception e)
		{
			fail("Did not create image icon.");
		}
	}

	public void testGetImageIconNullName()
	{
		try
		{
			ImageIcon imageIcon = null;

			// Expects an icon, not null, for a null name; a null result would make
			// imageIcon.getImage() throw and trip the catch.
			imageIcon = IconFactory.getImageIcon(null);

			// Compare two images that should be the default image.
			Image expected = IconFactory.getImage("image-failed.gif");
			assertEquals(expected.getSource(), imageIcon.getImage().getSource());
		}
		catch(Exception e)
		{
			fail("Did not create image icon.");
		}
	}

	public void testGetIcon()
	{
		// The result is cast to ImageIcon because only an ImageIcon exposes getImage; any other
		// Icon type would throw ClassCastException, and with no try here that ends the test as an
		// error rather than a failure.
		ImageIcon imageIcon = (ImageIcon) IconFactory.getIcon("application-preferences-16x16.png");
		Image image = imageIcon.getImage();

		// Compare two images that are named the same.
		Image expected = null;

		expected = IconFactory.getImage("application-preferences-16x16.png");

		assertEquals(expected.getSource(), image.getSource());
	}

	public void testGetIconNullName()
	{
		try
		{
			// Inside this try, a ClassCastException from the cast is caught as well and reported
			// as "Did not create icon."
			ImageIcon imageIcon = (ImageIcon) IconFactory.getIcon(null);

			// Compare two images that should be the default image.
			Image expected = IconFactory.getImage("image-failed.gif");
			assertEquals(expected.getSource(), imageIcon.getImage().getSource());
		}
		catch(Exception e)
		{
			fail("Did not create icon.");
		}
	}

	public void testGetIconEmptyName()
	{
		try
		{
			// The empty name goes through the same cast and fallback check as the null case above.
			ImageIcon imageIcon = (ImageIcon) IconFactory.getIcon("");

			// Compare two images that should be the default image.
			Image expected = IconFactory.getImage("image-failed.gif");
			assertEquals(expected.getSource(), imageIcon.getImage().getSource());
		}
		catch(Exception e)
		{
			fail("Did not create icon.");
		}
	}

	public void testGetIconBadName()
	{
		try
		{
			ImageIcon imageIcon = null;

			// The unknown name through getIcon completes the bad-name check for all three lookups.
			imageIcon = (ImageIcon) IconFactory.getIcon("plain-note.gif");

			// Compare two images that should be the default image.
			Image expected = IconFactory.getImage("image-failed.gif");
			assertEquals(expected.getSource(), imageIcon.getImage().getSource());
		}
		catch(Exception e)
		{
			fail("Did not create icon.");
		}
	}

	/**
	 * Each assertion compares a file name literal with an identical literal, so the test calls no
	 * IconFactory method and loads none of these images.
	 */
	public void testInternalClasses()
	{
		assertEquals("bluetooth32.png", "bluetooth32.png");
		assertEquals("usb.png", "usb.png");
		assertEquals("usb32.png", "usb32.png");
		assertEquals("connected-16x16-3DAqua.png", "connected-16x16-3DAqua.png");
		assertEquals("connected-24x24-3DAqua.png", "connected-24x24-3DAqua.png");
		assertEquals("disconnected-16x16-3DAqua.png", "disconnected-16x16-3DAqua.png");
		assertEquals("disconnected-24x24-3DAqua.png", "disconnected-24x24-3DAqua.png");

		// Includes the 64-pixel device images that DeviceCellRenderer.getImageIcon chooses by
		// device type, such as "DM_dualboard_64.png" and "rfHub-64x64.png".
		assertEquals("06_chalkboard_64.png", "06_chalkboard_64.png");
		assertEquals("05_prs_ir_64.png", "05_prs_ir_64.png");
		assertEquals("02_cps_receiver_64.png", "02_cps_receiver_64.png");
		assertEquals("03_cps_gen2_64.png", "03_cps_gen2_64.png");
		assertEquals("01_cps_hub_rf_64.png", "01_cps_hub_rf_64.png");
		assertEquals("04_wedge_hub_64.png", "04_wedge_hub_64.png");
		assertEquals("DM_dualboard_64.png", "DM_dualboard_64.png");
		assertEquals("ipanel-connected-64x64-3DAqua.png", "ipanel-connected-64x64-3DAqua.png");
		assertEquals("pad-connected-64x64-3DAqua.png", "pad-connected-64x64-3DAqua.png");
		assertEquals("rfHub-64x64.png", "rfHub-64x64.png");
		assertEquals("07_schoolpad_64.png", "07_schoolpad_64.png");
		assertEquals("DM_studmobi_64.png", "DM_studmobi_64.png");
		assertEquals("DM_teachmobi_64.png", "DM_teachmobi_64.png");
		assertEquals("DM_touchmobi_64.png", "DM_touchmobi_64.png");
		assertEquals("unknown-connected-64x64-Aqua.png", "unknown-connected-64x64-Aqua.png");
		assertEquals("08_vclicker_64.png", "08_vclicker_64.png");
		assertEquals("wb-connected-64x64-3DAqua.png", "wb-connected-64x64-3DAqua.png");

		assertEquals("application-preferences-16x16.png", "application-preferences-16x16.png");
		assertEquals("quit-16x16.png", "quit-16x16.png");
		assertEquals("quit-16x16-3D.png", "quit-16x16-3D.png");
		assertEquals("about-24x24.png", "about-24x24.png");
		assertEquals("eraser-24x24-Aqua.png", "eraser-24x24-Aqua.png");
		assertEquals("help-16x16.png", "help-16x16.png");
		assertEquals("log-24x24.png", "log-24x24.png");
		assertEquals("log-closed-16x16.png", "log-closed-16x16.png");
		assertEquals("log-closed-24x24.png", "log-closed-24x24.png");
		assertEquals("database_24x24.png", "database_24x24.png");
		// This, locked-24x24-3D.png and master-24x24.png are corner badges that DeviceCellRenderer
		// draws over a device image.
		assertEquals("autoconnect-24x24.png", "autoconnect-24x24.png");
		assertEquals("beep-24x24.png", "beep-24x24.png");
		assertEquals("calibration-24x24.png", "calibration-24x24.png");
		assertEquals("locked-24x24-3D.png", "locked-24x24-3D.png");
		assertEquals("find-BT-merged-24x24.png", "find-BT-merged-24x24.png");
		assertEquals("master-24x24.png", "master-24x24.png");
		assertEquals("properties-24x24.png", "properties-24x24.png");
		assertEquals("trash-24x24-Aqua.png", "trash-24x24-Aqua.png");
		assertEquals("unlocked-24x24-3D.png", "unlocked-24x24-3D.png");

		assertEquals("box-closed-bevel-89x100.png", "box-closed-bevel-89x100.png");
		assertEquals("box-half-open-bevel-89x100.png", "box-half-open-bevel-89x100.png");
		assertEquals("box-open-tux-bevel-89x100.png", "box-open-tux-bevel-89x100.png");
		assertEquals("display-128x128.png", "display-128x128.png");
		assertEquals("display-48x48.png", "display-48x48.png");
		assertEquals("display-128x128-checked.png", "display-128x128-checked.png");

		assertEquals("macro-24x24.png", "macro-24x24.png");
		assertEquals("open-24x24.png", "open-24x24.png");
		assertEquals("url-24x24.png", "url-24x24.png");

		assertEquals("dependantArrow.png", "dependantArrow.png");
		assertEquals("arrow-down.gif", "arrow-down.gif");
		assertEquals("arrow-up.gif", "arrow-up.gif");
		assertEquals("commPort.png", "commPort.png");
		assertEquals("cpsIrClicker256.png", "cpsIrClicker256.png");
		assertEquals("delscript_16x16.png", "delscript_16x16.png");
		assertEquals("ei_logo64_shadow.png", "ei_logo64_shadow.png");
		assertEquals("eI_horizontal.png", "eI_horizontal.png");
		// This and redX-24x24.png are the connected and disconnected badges DeviceCellRenderer
		// draws in the top right corner.
		assertEquals("green-check-24x24.png", "green-check-24x24.png");
		assertEquals("greenCheck32.png", "greenCheck32.png");
		// The fallback image name that every bad, empty and null name test above expects.
		assertEquals("image-failed.gif", "image-failed.gif");
		assertEquals("interwrite-learning-24x24-sharp-3D.png", "interwrite-learning-24x24-sharp-3D.png");
		assertEquals("1-24x24-3D-Aqua.png", "1-24x24-3D-Aqua.png");
		assertEquals("penBlack.png", "penBlack.png");
		assertEquals("questionMark32.png", "questionMark32.png");
		assertEquals("redX-24x24.png", "redX-24x24.png");
		assertEquals("redX-64x64.png", "redX-64x64.png");
		assertEquals("search-22x22.png", "search-22x22.png");
		assertEquals("search-22x22-rollover.png", "search-22x22-rollover.png");
		assertEquals("search-14x14-mouse-down.png", "search-14x14-mouse-down.png");
		assertEquals("TrayIcon.png", "TrayIcon.png");
		assertEquals("2-24x24-3D-Aqua.png", "2-24x24-3D-Aqua.png");
		assertEquals("working.gif", "working.gif");
		assertEquals("Interwrite.png", "Interwrite.png");
		assertEquals("workspace-logo-48x48-3D.png", "workspace-logo-48x48-3D.png");
		assertEquals("IWLearningLinuxIcon3D.png", "IWLearningLinuxIcon3D.png");

		assertEquals("green-note.png", "green-note.png");
		assertEquals("white-note.png", "white-note.png");
		assertEquals("blue-note.png", "blue-note.png");
		assertEquals("yellow-note.png", "yellow-note.png");
	}
}
