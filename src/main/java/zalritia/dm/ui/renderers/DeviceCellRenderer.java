package zalritia.dm.ui.renderers;

import zalritia.dm.IDevice;
import zalritia.dm.IPointerDevice;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.ui.resources.deviceIcons.IconFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * Renders each IDevice as one shared, reused label with a decorated 64-pixel-style icon and its
 * display name centred beneath. Any other value is handed back cast to Component, so the list must
 * hold only IDevice or Component entries; anything else throws ClassCastException, and a null
 * entry returns null.
 */
public class DeviceCellRenderer extends JLabel implements ListCellRenderer
{
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		if(value instanceof IDevice)
		{
			// The same label serves every cell, so alignment, font and opacity are set again on
			// each call rather than once.
			setHorizontalAlignment(SwingConstants.CENTER);
			setVerticalAlignment(SwingConstants.CENTER);
			setHorizontalTextPosition(SwingConstants.CENTER);
			setVerticalTextPosition(SwingConstants.BOTTOM);
			// deriveFont(Font.PLAIN) drops any bold or italic style the label's font carries,
			// keeping the size.
			setFont(getFont().deriveFont(Font.PLAIN));
			// A JLabel is not opaque by default, and without this the selection background set
			// below would not be painted.
			setOpaque(true);

			IDevice device = (IDevice)value;

			// Update the label
			setText(device.getDisplayName());

			// Update the image
			ImageIcon imageIcon = getImageIcon(device);
			// A new composite image is built on every call, i.e. for every cell each time the list
			// paints. The base icon must have a positive width and height, or the BufferedImage
			// constructor throws.
			imageIcon = getCompilationImageIcon(imageIcon, device);
			
			// Set the tooltip text
			this.setToolTipText(device.getProductName());
			
			setIcon(imageIcon);
			
			// Update selection state.
			if(isSelected)
			{
				// The selected colour is fixed here rather than taken from the list's selection
				// colours.
				setBackground(new Color(153,204,255));
			}
			else
			{
				setBackground(Color.WHITE);
			}
			
			return this;
		}
		else
		{
			return (Component)value;
		}
	}

	/**
	 * The type tests run in order and the first true one picks the icon, so a type answering true
	 * to several gets the earliest. isReceiver is reached only after the specific receiver kinds
	 * above have been ruled out. A null device gets the default icon; a device returning a null
	 * type throws NullPointerException.
	 */
	public static ImageIcon getImageIcon(IDevice device)
	{
		ImageIcon imageIcon = null;

		if(device != null)
		{
			DeviceType deviceType = device.getDeviceType();
			
			if(deviceType.isGenericPad() || deviceType.isTablet())
			{
				// Use the generic pad icon image
				imageIcon = IconFactory.getImageIcon("pad-connected-64x64-3DAqua.png");
			}
			else if(deviceType.isDualWhiteboard())
			{
				// Use the dual whiteboard icon image.
				imageIcon = IconFactory.getImageIcon("DM_dualboard_64.png");
			}
			else if(deviceType.isTouchboard() || deviceType.isTouchboardDfu())
			{
				// Use the single Touchboard icon image.
				imageIcon = IconFactory.getImageIcon("TouchBoard_64.png");
			}
			else if(deviceType.isSingleWhiteboard())
			{
				// Use the single whiteboard icon image.
				imageIcon = IconFactory.getImageIcon("wb-connected-64x64-3DAqua.png");
			}
			else if(deviceType.isIpanel())
			{
				// Use the single iPanel icon image.
				imageIcon = IconFactory.getImageIcon("ipanel-connected-64x64-3DAqua.png");
			}
			else if(deviceType.isMobiTeacher() || deviceType.isMobiStudent())
			{
				// Use the MobiTeacher icon image for both teacher and student devices.
				imageIcon = IconFactory.getImageIcon("DM_teachmobi_64.png");
			}
			else if(deviceType.isReceiverGen3())
			{
				// Use the Generation 3 receiver icon.
				imageIcon = IconFactory.getImageIcon("01_cps_hub_rf_64.png");
			}
			else if(deviceType.isGen2HID())
			{
				// Use the Gen 2 HID device icon.
				imageIcon = IconFactory.getImageIcon("Gen2_HID_64.png");
			}
			else if(deviceType.isCpsRfGen2Stick())
			{
				// Use the Gen 2 RF stick icon.
				imageIcon = IconFactory.getImageIcon("03_cps_gen2_64.png");
			}
			else if(deviceType.isGen2Wedge())
			{
				// Use the Gen 2 Serial wedge icon.
				imageIcon = IconFactory.getImageIcon("04_wedge_hub_64.png");
			}
			else if(deviceType.isGtcoRF())
			{
				// Use the GTCO RF receiver icon.
				imageIcon = IconFactory.getImageIcon("rfHub-64x64.png");
			}
			else if(deviceType.isGtcoIrReceiver())
			{
				// Use the PRS IR receiver icon.
				imageIcon = IconFactory.getImageIcon("05_prs_ir_64.png");
			}
			else if(deviceType.isCPSIR() || deviceType.isOldCPSIR())
			{
				// Use the CPS IR receiver icon.
				imageIcon = IconFactory.getImageIcon("02_cps_receiver_64.png");
			}
			else if(deviceType.isReceiver())
			{
				// Use the RF receiver icon.
				imageIcon = IconFactory.getImageIcon("rfHub-64x64.png");
			}
			else if (deviceType.isMobiTouch())
			{
				// Use the MobiTouchBoard icon image.
				imageIcon = IconFactory.getImageIcon("DM_touchmobi_64.png");
			}
			else if (deviceType.isWorkspaceTable())
			{
				// Use the WorkspaceTable icon image.
				imageIcon = IconFactory.getImageIcon("workspace-tablet-64x64.png");
			}
			else
			{
				// Use the default device image.
				imageIcon = IconFactory.getImageIcon("unknown-connected-64x64-Aqua.png");
			}
		}
		else
		{
			// Use the default device image.
			imageIcon = IconFactory.getImageIcon("unknown-connected-64x64-Aqua.png");
		}

		return imageIcon;
	}
	
	/**
	 * The point of this getCompilationImageIcon is to get an ImageIcon with
	 * multiple decorations already in it.
	 *
	 * This method takes the starter image for the device, and then decorates it appropriately.
	 * Then, it creates an ImageIcon from the decorated image.
	 *
	 * When this method is complete, the ImageIcon should have all the
	 * decorations drawn into it.
	 *
	 * It is up to the calling method to place that in a place in the UI
	 * in which it will be displayed.
	 *
	 * @param starter The image that the user wants to have decorated.
	 * @param device The device that this method is called for. This parameter is needed for determining what items
	 * need to be decorated onto the provided image.
	 * @return a new ImageIcon containing the newly decorated Image.
	 */
	private ImageIcon getCompilationImageIcon(ImageIcon starter, IDevice device)
	{
		// Create a new ARGB BufferedImage as big as starter.
		BufferedImage compositeBufferedImage = new BufferedImage(starter.getIconWidth(),
				starter.getIconHeight(),
				BufferedImage.TYPE_INT_ARGB);

		// Get a new Graphics2D object for the newly created BufferedImage
		Graphics2D g = compositeBufferedImage.createGraphics();

		// Draw the starter image.
		g.drawImage(starter.getImage(), 0, 0, null);

		// Decorate the Locked state if needed.
		if(device.isLocked())
		{
			// Draw the locked image in the top left corner.
			g.drawImage(IconFactory.getImage("locked-24x24-3D.png"), 0, 0, null);

		}

		// Decorate the Master state if needed.
		if(device instanceof IPointerDevice)
		{
			// Create the master image.
			if(device.isPresenter())
			{
				// Badges are drawn in order onto the corners: lock top-left, presenter
				// bottom-left, auto connect bottom-right, connection state top-right. The
				// presenter badge applies only to IPointerDevice. With a 64-pixel starter and a
				// 24-pixel badge, the y offset is 64 - 24 = 40.
				ImageIcon master = IconFactory.getImageIcon("master-24x24.png");
				// Draw the image using a y offset so that it is in the
				// bottom left corner of the starter image.
				g.drawImage(master.getImage(),
						0,
						starter.getIconHeight() - master.getIconHeight(),
						null);
			}
		}

		// Decorate the auto connect state if needed.
		if(device.connectOnStartup())
		{
			// Create the auto connect image.
			ImageIcon autoConnect = IconFactory.getImageIcon("autoconnect-24x24.png");

			// Decorate the device icon on the bottom right corner.
			g.drawImage(autoConnect.getImage(),
					starter.getIconWidth() - autoConnect.getIconWidth(),
					starter.getIconHeight() - autoConnect.getIconHeight(),
					null);
		}
		
		// Decorate the connection state.
		if(device.isConnected())
		{
			// Create the connected image.
			ImageIcon connected = IconFactory.getImageIcon("green-check-24x24.png");
			
			// Draw the connected icon in the top right corner of the device icon.
			g.drawImage(connected.getImage(),
					starter.getIconWidth() - connected.getIconWidth(),
					0,
					null);
		}
		else
		{
			// Create the disconnected image.
			ImageIcon disconnected = IconFactory.getImageIcon("redX-24x24.png");
			
			// Draw the disconnected icon in the top right corner of the device icon.
			g.drawImage(disconnected.getImage(),
					starter.getIconWidth() - disconnected.getIconWidth(),
					0,
					null);
		}
		
		// Call Graphics2D.dispose() to release resources.
		g.dispose();

		// Create an ImageIcon from the composite image, then return it.
		return new ImageIcon(compositeBufferedImage);
	}
}
