/*
 * Renders combo box entries as text: unselected rows get the label foreground and striped or plain
 * backgrounds, and selected rows keep the base renderer's colours. The text and tooltip then come
 * from the value: a Locale's display name, a device command's action string, or toString.
 */
package zalritia.dm.ui.renderers;

import zalritia.dm.devices.IDeviceCommand;

import java.awt.Color;
import java.awt.Component;
import java.util.Locale;
import java.util.logging.Logger;

import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class MyComboBoxRenderer extends BasicComboBoxRenderer
{
	private static final Logger logger = Logger
			.getLogger(MyComboBoxRenderer.class.getName());

	public static final Color STRIPE_BACKGROUND = new Color(228, 228, 255);

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		if(isSelected)
		{
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
		else
		{
			// An index of -1 gives -1 % 2 == -1 in Java, so such a cell takes the plain
			// background, not the stripe.
			Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			// Set the text color to the same as the label foreground color.
			component.setForeground(UIManager.getColor("Label.foreground"));

			// Handle the striped background
			if(index % 2 == 0)
			{
				// Even row = striped
				component.setBackground(STRIPE_BACKGROUND);
			}
			else
			{
				// Odd row = plain text background
				component.setBackground(UIManager.getColor("text.background"));
			}
		}

		// A null value is only logged, so whatever text the base renderer set is kept.
		if(value == null)
		{
			logger.warning("value = null; index = " + index + "; JList = " + list);
		}
		else if(value instanceof Locale)
		{
			Locale locale = (Locale) value;

			setText(locale.getDisplayName());
			setToolTipText(value.toString());
		}
		else if(value instanceof IDeviceCommand)
		{
			IDeviceCommand deviceCommand = (IDeviceCommand) value;
			checkString(deviceCommand.getActionString());
		}
		else
		{
			checkString(value.toString());
		}

		return this;
	}

	private void checkString(String string)
	{
		// Blank or whitespace-only text, such as "  ", shows as empty with no tooltip at all.
		if(string != null && !string.trim().equalsIgnoreCase(""))
		{
			setText(string);
			setToolTipText(string);
		}
		else
		{
			setText("");
			setToolTipText(null);
		}
	}
}
