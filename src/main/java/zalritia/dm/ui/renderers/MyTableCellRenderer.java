package zalritia.dm.ui.renderers;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table renderer that sets the tooltip to the cell text and stripes unselected rows, starting with
 * row 0.
 */
public class MyTableCellRenderer extends DefaultTableCellRenderer
{
	public static final Color STRIPE_BACKGROUND = new Color(228, 228, 255);

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		String string = "";

		if(value != null)
		{
			string = value.toString();
		}

		// Update the inherited JLabel attributes if we have meaningful text.
		if(string != null && !string.trim().equalsIgnoreCase(""))
		{
			setText(string);
			this.setToolTipText(string);
		}
		else
		{
			this.setText("");
			setToolTipText(null);
		}

		// The superclass call resets colours from the table, so the foreground and stripe
		// background must be set after it.
		if(isSelected)
		{
			// Use the default color scheme for selected cells
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
		else
		{
			// Set the text color to the same as the label foreground color.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column).setForeground(UIManager.getColor("Label.foreground"));

			// Handle the striped background
			if(row % 2 == 0)
			{
				// Even row = striped
				this.setBackground(STRIPE_BACKGROUND);
			}
			else
			{
				// Odd row = plain text background
				this.setBackground(UIManager.getColor("text.background"));
			}
		}

		return this;
	}
}
