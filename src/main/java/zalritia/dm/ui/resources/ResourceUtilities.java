package zalritia.dm.ui.resources;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class with utility methods for accessing resources.
 */
public class ResourceUtilities
{
	private static final Logger logger = Logger.getLogger(ResourceUtilities.class.getName());

	/**
	 * This method returns the location of the directory containing the
	 * resources, as a URL string derived from the location of the
	 * zalriTiaLogging.properties resource.
	 * 
	 * @return The location of the resources directory, or an empty string on failure.
	 */
	public static String getResourceDirectory()
	{
		String path = "";

		try
		{
			String resource = "zalriTiaLogging.properties";
			// The properties file locates the resource directory, and replace strips every
			// occurrence of its name from the URL. For example,
			// file:/x/res/zalriTiaLogging.properties becomes file:/x/res/. A missing resource
			// makes getResource return null, the NullPointerException is logged, and the method
			// returns "".
			path = ResourceUtilities.class.getResource(resource).toString().replace(resource, "");
		}
		catch(Exception exception)
		{
			// Log the error.
			logger.log(Level.SEVERE, "Failed to getResourceDirectory.", exception);
		}

		// Log the path to the resources.
		logger.log(Level.INFO, "Resources Directory: " + path);

		return path;
	}

	/**
	 * This method returns the location of the directory containing the HTML
	 * help files, inside the resources directory.
	 * 
	 * @return The location of the HTML Help files.
	 */
	public static String getHtmlHelpDirectory()
	{
		// If the resource directory comes back empty, the result is only the relative help folder
		// name.
		String helpFolder = "help" + File.separator;
		String htmlDirectory = "";

		try
		{
			// Create the path using the resources directory from
			// getResourceDirectory()
			htmlDirectory = ResourceUtilities.getResourceDirectory() + helpFolder;
		}
		catch(Exception exception)
		{
			// Log the error.
			logger.log(Level.SEVERE, "Failed to getResourceDirectory.", exception);
		}

		// Log the path to the help files.
		logger.log(Level.INFO, "HTML Help Directory: " + htmlDirectory);

		return htmlDirectory;
	}
}
