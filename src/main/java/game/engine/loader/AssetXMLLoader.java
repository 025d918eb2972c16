package game.engine.loader;

import org.newdawn.slick.SlickException;
import org.newdawn.slick.util.xml.SlickXMLException;
import org.newdawn.slick.util.xml.XMLElement;
import org.newdawn.slick.util.xml.XMLElementList;
import org.newdawn.slick.util.xml.XMLParser;

/**
 * Utility class for processing XML files. Simplifies the Slick XML handling
 * process.
 * <p>The application provides the processing logic by implementing the
 * interface {@linkplain Handler}.</p>
 * 
 * <h3>Using AssetXMLLoader</h3>
 * <p>Start by implementing the interface Handler. You have to add all of your
 * code to process the nodes in the method {@linkplain Handler#handle(XMLElement)
 * handle}. It will be called for every node in the same order as they appear in
 * the XML document.</p>
 * <p>When you have implemented Handler, create an {@linkplain AssetXMLLoader}
 * using the XML file name, the expected tag name for the root node, the
 * expected tag name for the child nodes and the Handler implementation:</p>
 * <code>AssetXMLLoader loader = new AssetXMLLoader (filename, "root", "node", new Handler (...))</code>
 * 
 * <p>Each node to be processed will be a direct child of the root node in the
 * XML file. Every child node must have the given child tag name, otherwise
 * a SlickXMLException is thrown.</p>
 */

class AssetXMLLoader {

    /**
     * Creates an AssetXMLLoader for the specified file and loads the specified nodes.
     * 
     * @param file name of the XML file to read.
     * @param rootNodeName the acceptable root XML tag of the XML file.
     * @param childNodeName the acceptable tag name of the child nodes.
     * @param handler the application's handler for processing the elements.
     * @throws SlickException for general failures related to reading XML files.
     */
    public AssetXMLLoader(String file, String rootNodeName, String childNodeName, Handler handler) throws SlickException {

        // Read the data xmlFile
        XMLParser parser = new XMLParser();
                
        // Backslash separators are converted so Windows-style paths still resolve as classpath
        // resources.
        String fileFix = file.replaceAll("\\\\", "/"); //replaces all \ with / which is supported by linux/mac

        // The file is read from the classpath relative to this class, not from the file system.
        XMLElement root =  parser.parse(fileFix, getClass().getResourceAsStream(fileFix));

        // Make sure data contains a valid root XML tag
        if (!root.getName().equals(rootNodeName)) {
            // A wrong root tag aborts the load before any node reaches the handler.
            throw new SlickXMLException("Invalid document root node '" + root.getName() + "'. " +
                                        "Expecting a '" + rootNodeName + "' node.");
        }

        // Iterate through all the child nodes
        XMLElementList nodeList = root.getChildren();
        // Nodes go to the handler in document order, one at a time.
        for (int i = 0; i < nodeList.size(); i++) {
            XMLElement node = nodeList.get(i);            
            // Quit if we fin something that's not valid.
            if (!node.getName().equals (childNodeName)) {
                // This exception stops the loop, so nodes before the bad one have already been
                // handled and are not rolled back.
                throw new SlickXMLException (
                        "Invalid node '" + node.getName() + "'. Expecting a '" +  childNodeName + "' node.");
            }
            // Now create the appropriate stuff
            handler.handle (node);
        }
    }

    /**
     * The interface an application should implement to use the AssetXMLLoader.
     * The handle method is called once for every child node of the root node.
     */
    public interface Handler {
        
        /**
         * Processes a node of the type that was specified in the AssetXMLLoader
         * constructor.
         * @param node the XML node to be handled.
         * @throws SlickException if the node can't be processed.
         */
        public void handle (XMLElement node) throws SlickException;
    }
}
