package za.velretro.com.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;

/**
 * Base for pull-parser config readers. It keeps the stack of open element names so that subclasses
 * can match paths in processXml.
 */
abstract public class XmlConfigReader
{
   private final String logTag = "OM.XmlConfig";
   private String currentText;

   /****************************************************************************
   / Keep track of the current location in the XML hierarchy. 
   *****************************************************************************/
   private ArrayList elementPath;

   public XmlConfigReader()
   {
      super();
      elementPath = new ArrayList ();
   }

   /****************************************************************************
   / Standard attribute and value names in the XML config file.
   *****************************************************************************/
   private final String useDefaultAttr = "UseDefault";
   private final String yesValue = "YES";

   /****************************************************************************
   / Data processing logic to handle the XML element.
   *****************************************************************************/
   abstract boolean processXml(final XmlPullParser parser) throws IOException, XmlPullParserException;

   /****************************************************************************
   / Utility function to extract the boolean value from the content data (text) between the 
   / XML config tags.
   *****************************************************************************/
   public boolean getBoolean()
   {
      // Throws a NullPointerException if no TEXT event has been seen yet. Matching is
      // case-insensitive, so "yes" counts as true.
      return getText().toUpperCase().equals(yesValue);
   }

   /****************************************************************************
   / Returns the text content between the XML tags.
   *****************************************************************************/
   protected String getText()
   {
      return currentText;
   }

   /****************************************************************************
   / Searches a path in a hierarchy of XML tags.
   *****************************************************************************/
   public boolean isCurrentPath(final String[] expectedPath)
   {
      final int epSize = expectedPath.length;
      // Lengths must be equal, so a prefix never matches. A null element in expectedPath matches
      // any name at that depth.
      if (epSize != elementPath.size())
      {
         return false;
      }

      for (int i = expectedPath.length -1; i >= 0; i--)
      {
         if (expectedPath[i] == null)
         {
            // wildcard, skip, always good
         } else if (!((String) elementPath.get(i)).equals(expectedPath[i]))
         {
            return false;
         }
      }

      return true;
   }

   /****************************************************************************
   / Default validity check; always reports the configuration as valid.
   *****************************************************************************/
   public boolean isValid()
   {
      return true;
   }

   public void readXML(final InputStream stream)
   {
      try
      {
         final XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
         parser.setInput(stream, null);

         // The order within each event matters. A start tag is pushed before processXml, so the
         // handler sees its own element in the path. An end tag is popped after processXml, so the
         // handler still sees the closing element.
         while (parser.getEventType() != XmlPullParser.END_DOCUMENT)
         {
            /****************************************************************************
            / First update the state about the location: Hierarchy of the element being
            / processed.
            *****************************************************************************/
            if (parser.getEventType() == XmlPullParser.START_TAG)
            {
               elementPath.add(parser.getName());
            } else if (parser.getEventType() == XmlPullParser.TEXT)
            {
               currentText = parser.getText();
               // Only text that is exactly a single newline is cleared. Other whitespace, such as
               // indentation, is kept in currentText.
               if (currentText.equals("\n"))
               {
                  // ignore the whitespace inside the tags.
                  currentText = "";
               }
            }

            /****************************************************************************
            / Process the tag based on the hierarchy and content of the information. 
            *****************************************************************************/
            if (!processXml(parser))
            {
               // let the processXml flow control the parsing logic in special case
               break;
            }

            if (parser.getEventType() == XmlPullParser.END_TAG)
            {
               // removed the current tag from the path, especial for sub-element of the current node
               elementPath.remove(elementPath.size() - 1);
            }
            
            parser.next();
         }
      } catch (Exception ex)
      {
         AppLogger.error(logTag, "Exception in reading XML data from file.");
         AppLogger.error(logTag, ex.getLocalizedMessage());
         // Rethrows the original exception, including IOException and XmlPullParserException,
         // without it being declared. Callers must expect checked exceptions from this call.
         throw sneakyThrow(ex);
      }

   }

   /****************************************************************************
   / Returns the 'UseDefault' attribute for the current XML tag we are processing.
   *****************************************************************************/
   public boolean useDefaultResourceValue(XmlPullParser parser)
   {
      // A missing or empty UseDefault attribute counts as false. Otherwise YES in any case counts
      // as true.
      final String attrTxt = parser.getAttributeValue(null, useDefaultAttr);
      if (!StringUtils.isNullOrEmpty(attrTxt))
      {
         return attrTxt.toUpperCase().equals(yesValue);
      } else
      {
         return false;
      }
   }

   // rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
   {
      // The cast is unchecked and erased, so the original throwable is thrown as is. The declared
      // return type only lets callers write "throw sneakyThrow(e)".
      throw (T) thrown;
   }

}
