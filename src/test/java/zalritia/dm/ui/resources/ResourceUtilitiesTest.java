/*
 * Calls both ResourceUtilities lookups and prints their results; with no assertion, it fails only
 * on an exception.
 */
package zalritia.dm.ui.resources;

import junit.framework.TestCase;

public class ResourceUtilitiesTest extends TestCase
{
	public void testResourceUtilities()
	{
		String expResources = ResourceUtilities.getResourceDirectory();
		String expHtmlHelp = ResourceUtilities.getHtmlHelpDirectory();

		System.out.println(expResources);
		System.out.println(expHtmlHelp);
	}
}
