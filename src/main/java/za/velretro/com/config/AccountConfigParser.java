/*
 * Collects account login settings from an Accounts XML configuration by reacting to the parser
 * events that XmlConfigReader passes to processXml. Start tags of the Username, Domain, Password
 * and Prefix DisplayText elements, and of the account Description, store their resource id and
 * file attributes in the resources map. End tags copy element text or booleans into fields. Fields
 * start with the defaults declared below and keep them when an element is absent; a later element
 * on the same path overwrites an earlier one, except domain list values, which accumulate. The
 * getters only report these fields, so they reflect the document once reading has finished, and
 * setUpAutoAssignedAccounts can override two of them afterwards.
 */
package za.velretro.com.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The XML parser for the account configuration file. It reads elements
 * laid out like this:
 * <br><br><code><pre>{@code <Accounts>
 *   <Account>
 *     <Attributes>
 *        <Prefix>
 *            <Display>
 *               <Show>false</Show>
 *            </Display>
 *            <DefaultValue>PFX</DefaultValue>
 *        </Prefix>
 *        <Domain>
 *           <Display>
 *           </Display>
 *           <List>
 *             <Value>domain.example</Value>
 *           </List>
 *        </Domain>
 *        <AuthFormat>%a%u@%d</AuthFormat>
 *     </Attributes>
 *     <DisplayText>
 *        Default account configuration
 *     </DisplayText>
 *  </Account>
 *</Accounts>
 * }</pre></code><br>
 * Element List allows domain to be selected from a list of domains: each element
 * Value represents a domain.<br><br>
 * Sub-element Cache specifies whether to allow user to edit cached credentials.
 */
public final class AccountConfigParser extends XmlConfigReader {

   //************************************************************************
   // Private data
   //************************************************************************

   // xml tags
   private final String accountTag = "Account";
   private final String accountsTag = "Accounts";
   private final String allowEditCacheTag = "AllowEditCache";
   private final String allowModifyTag = "AllowModify";
   private final String attributesTag = "Attributes";
   private final String authFormatTag = "AuthFormat";
   private final String cacheTag = "Cache";
   private final String defaultValueTag = "DefaultValue";
   private final String displayTag = "Display";
   private final String displayTextTag = "DisplayText";
   private final String domainTag = "Domain";
   private final String listTag = "List";
   private final String nameTag = "Name";
   private final String passwordTag = "Password";
   private final String prefixTag = "Prefix";
   private final String showTag = "Show";
   private final String typeTag = "Type";
   private final String usernameTag = "Username";
   private final String valueTag = "Value";
   private final String useDefaultTag = "UseDefault";
   private final String resourceFileTag = "ResourceFile";
   private final String resourceIdTag = "ResourceID";
   private final String descriptionTag = "Description";
   private final String preAuthValidationTag = "PreAuthValidation";

   /**
    * Each array lists element names from the Accounts root down to one element; processXml hands
    * these arrays to isCurrentPath to decide which field a start or end event updates.
    */
   private final String[] displayTextPath =
      new String[] {accountsTag, accountTag, displayTextTag};
   private final String[] descriptionPath =
      new String[] {accountsTag, accountTag, descriptionTag};
   private final String[] showPath =
      new String[] {accountsTag, accountTag, attributesTag,
                    prefixTag, displayTag, showTag};
   private final String[] allowModifyPrefixPath =
      new String[] {accountsTag, accountTag, attributesTag,
                    prefixTag, displayTag, allowModifyTag};
   private final String[] prefixDisplayPath =
      new String[] {accountsTag, accountTag, attributesTag,
                    prefixTag, displayTag, displayTextTag};
   private final String[] prefixDefaultValuePath =
      new String[] {accountsTag, accountTag, attributesTag,
                    prefixTag, defaultValueTag};
   private final String[] usernameDefaultValuePath =
      new String[] {accountsTag, accountTag, attributesTag,
                    usernameTag, defaultValueTag};
   private final String[] passwordDefaultValuePath =
      new String[] {accountsTag, accountTag, attributesTag,
                    passwordTag, defaultValueTag};
   private final String[] domainPath =
      new String[] {accountsTag, accountTag, attributesTag, domainTag};
   private final String[] domainListValuePath =
      new String[] {accountsTag, accountTag, attributesTag,
                    domainTag, listTag, valueTag};
   private final String[] domainShowPath =
      new String[] {accountsTag, accountTag, attributesTag,
                    domainTag, displayTag, showTag};
   private final String[] authFormatPath =
      new String[] {accountsTag, accountTag, attributesTag, authFormatTag};
   private final String[] usernameAllowModifyPath =
      new String[] {accountsTag, accountTag, attributesTag,
                    usernameTag, displayTag, allowModifyTag};
   private final String[] domainAllowModifyPath =
      new String[] {accountsTag, accountTag, attributesTag,
                    domainTag, displayTag, allowModifyTag};
   private final String[] passwordAllowModifyPath =
      new String[] {accountsTag, accountTag, attributesTag,
                    passwordTag, displayTag, allowModifyTag};
   private final String[] passwordAllowEditCachePath =
      new String[] {accountsTag, accountTag, attributesTag,
                    passwordTag, cacheTag, allowEditCacheTag};
   private final String[] usernameDisplayTextPath =
      new String[] {accountsTag, accountTag, attributesTag,
                    usernameTag, displayTag, displayTextTag};
   private final String[] domainDisplayTextPath =
      new String[] {accountsTag, accountTag, attributesTag,
                    domainTag, displayTag, displayTextTag};
   private final String[] passwordDisplayTextPath =
      new String[] {accountsTag, accountTag, attributesTag,
                    passwordTag, displayTag, displayTextTag};

   /**
    * Unlike every other path here, this one sits directly under Accounts rather than inside
    * Account.
    */
   private final String[] preAuthValidationPath =
      new String[] {accountsTag, preAuthValidationTag};

   /**
    * These fields hold parsed values with their defaults, which survive when the matching element
    * is missing; for example, domainShown stays true and prefixShown stays false unless the Show
    * elements set them.
    */
   private String prefix = "";
   /**
    * Filled from every Domain List Value element in document order; duplicates are kept, and
    * nothing in this class ever clears the list.
    */
   private ArrayList domainList = new ArrayList();
   private boolean domainShown = true;
   private boolean prefixShown = false;
   private boolean allowModifyUsernameFlag = true;
   private boolean allowModifyDomainFlag   = true;
   private boolean allowModifyPasswordFlag = true;
   private boolean allowModifyPrefixFlag = false;
   private boolean allowEditCacheFlag = true;
   private boolean allowDefaultUsernameFlag = false;
   private boolean allowDefaultPasswordFlag = false;
   private boolean allowDefaultDomainFlag   = false;
   private boolean allowDefaultPrefixFlag = false;

   private String prefixDisplayText = "";
   private String usernameDisplayText = "";
   private String domainDisplayText = "";
   private String passwordDisplayText = "";
   private boolean usingPrefixFlag = false;
   private String usernameDefaultValue = "";
   private String passwordDefaultValue = "";
   /**
    * Replaced as a whole by the AuthFormat element text when that element is present.
    */
   private String authFormat = "%a%u@%d";
   private String accountDisplayText = "";
   /**
    * Taken only from the ResourceFile attribute of the Username DisplayText element.
    */
   private String resourceFilename = "";
   private String accountDescription = "";
   private boolean domainConfiguredFlag = false;
   private boolean preAuthValidationEnabled = false;
   /**
    * Scratch holder for the attribute most recently read in processXml; each read overwrites it.
    */
   String lastAttributeValue;
   /**
    * Maps the keys Username, Domain, Password, Description and Prefix to the ResourceEntry built
    * from that element's ResourceID and ResourceFile attributes.
    */
   Map resources = new HashMap();


   //************************************************************************
   // Private implementation
   //************************************************************************

   private static String readAttribute(XmlPullParser parser,
                                       String attributeName) {
      // A null namespace tells XmlPullParser not to check namespaces; the result is null when the
      // attribute is absent.
      return parser.getAttributeValue(null, attributeName);
   }

   private ResourceEntry getResourceEntry(String tag)
   {
     // Returns null for any key that was never stored, which happens when the corresponding
     // element did not appear in the document.
     return (ResourceEntry)resources.get(tag);
   }

   //************************************************************************
   // Public implementation
   //************************************************************************

   public final boolean allowDefaultDomainlabel()
   {
     return allowDefaultDomainFlag;
   }

   public final boolean allowDefaultPasswordlabel()
   {
      return allowDefaultPasswordFlag;
   }

   public final boolean allowDefaultPrefixlabel()
   {
     return allowDefaultPrefixFlag;
   }

   public final boolean allowDefaultUserlabel()
   {
     return allowDefaultUsernameFlag;
   }

   public final boolean allowEditCache() {
      return allowEditCacheFlag;
   }

   public final boolean allowModifyDomain() {
      return allowModifyDomainFlag;
   }

   public final boolean allowModifyPassword() {
      return allowModifyPasswordFlag;
   }

   public final boolean allowModifyPrefix() {
      return allowModifyPrefixFlag;
   }

   public final boolean allowModifyUsername() {
      return allowModifyUsernameFlag;
   }

   public final String domainDisplayText() {
      return domainDisplayText;
   }

   /**
    * Requires that the account Description element was parsed, because the entry is looked up and
    * dereferenced without a check.
    */
   public final String getAccDescriptionResourceId()
   {
      ResourceEntry resourceentry = getResourceEntry("Description");
      return (resourceentry.getResourceId());
   }

   public final String getAccountDescription() {
     return accountDescription;
   }



   public final String getAuthFormat() {
      return authFormat;
   }

   /**
    * Returns the field itself, so callers share the same list object that parsing appends to.
    */
   public final ArrayList getDomainList() {
      return domainList;
   }

   /**
    * Requires that the Domain DisplayText element was parsed, because the entry is used without a
    * null check.
    */
   public final String getDomainResourceId()
   {
      ResourceEntry resourceentry = getResourceEntry("Domain");
      return (resourceentry.getResourceId());
   }


   public final boolean getIsPreAuthValidationEnabled() {
     return preAuthValidationEnabled;
   }

   /**
    * Requires that the Password DisplayText element was parsed, because the entry is used without
    * a null check.
    */
   public final String getPasswordResourceId()
   {
      ResourceEntry resourceentry = getResourceEntry("Password");
      return (resourceentry.getResourceId());
   }
  
   public final String getPrefix() {
      return prefix;
   }

   /**
    * Requires that the Prefix DisplayText element was parsed, because the entry is used without a
    * null check.
    */
   public final String getPrefixResourceId()
   {
     ResourceEntry resourceentry = getResourceEntry("Prefix");
     return(resourceentry.getResourceId());
   }

   public final String getResourceFilename() {
     return resourceFilename;
   }

    /**
     * Requires that the Username DisplayText element was parsed, because the entry is used without
     * a null check.
     */
    public final String getUsernameResourceId()
    {
   ResourceEntry resourceentry = getResourceEntry("Username");
   return(resourceentry.getResourceId());
    }

   /**
    * True once a Domain element has started, even an empty one, or when setUpAutoAssignedAccounts
    * sets it.
    */
   public final  boolean isDomainConfigured()
   {
     return domainConfiguredFlag;
   }


   public final String passwordDefaultValue() {
      return passwordDefaultValue;
   }

   public final String passwordDispalyText() {
      return passwordDisplayText;
   }

   public final String prefixDisplayText() {
      return prefixDisplayText;
   }


   /**
    * Override method in XmlConfigReader.
    *
    * @param parser the parser on the XML file.
    *
    * @return true for continuing processing the rest of the file,
    *         false, otherwise.
    *
    * @throws XmlPullParserException
    *
    */
   @Override
   protected final boolean processXml(XmlPullParser parser)
      throws XmlPullParserException
   {
	   ResourceEntry resourceEntry;

      // Only start and end tags are handled; any other event type leaves every field unchanged.
      switch (parser.getEventType()) {
         case XmlPullParser.START_TAG :
         	// Start tags carry the attributes. Each DisplayText branch records the result of
         	// useDefaultResourceValue and builds a ResourceEntry from the ResourceID and
         	// ResourceFile attributes, either of which may be null.
         	if (isCurrentPath(usernameDisplayTextPath))
         	{
               allowDefaultUsernameFlag = useDefaultResourceValue(parser);

               // parse the resource String from DisplayText tag
               resourceEntry = new ResourceEntry();

               lastAttributeValue = readAttribute(parser, resourceIdTag);
               resourceEntry.setResourceId(lastAttributeValue);

               lastAttributeValue = readAttribute(parser, resourceFileTag);
               resourceEntry.setResourceFileName(lastAttributeValue);
               // The username entry is the only one whose file name is also copied into
               // resourceFilename.
               resourceFilename = lastAttributeValue;

               resources.put("Username", resourceEntry);
         	}
         	else if (isCurrentPath(domainDisplayTextPath))
         	{
               allowDefaultDomainFlag = useDefaultResourceValue(parser);

               // parse the resource String from DisplayText element
                 resourceEntry = new ResourceEntry();

                 lastAttributeValue = readAttribute(parser, resourceIdTag);
                 resourceEntry.setResourceId(lastAttributeValue);

                 lastAttributeValue = readAttribute(parser, resourceFileTag);
                 resourceEntry.setResourceFileName(lastAttributeValue);

                 resources.put("Domain", resourceEntry);
         	}
            else if (isCurrentPath(passwordDisplayTextPath))
            {
               allowDefaultPasswordFlag = useDefaultResourceValue(parser);
               // parse the resource String from DisplayText element
               resourceEntry = new ResourceEntry();

               lastAttributeValue = readAttribute(parser, resourceIdTag);
               resourceEntry.setResourceId(lastAttributeValue);

               lastAttributeValue = readAttribute(parser, resourceFileTag);
               resourceEntry.setResourceFileName(lastAttributeValue);

               resources.put("Password", resourceEntry);
            }

            else if (isCurrentPath(descriptionPath)){


               resourceEntry = new ResourceEntry();

               lastAttributeValue = readAttribute(parser, resourceIdTag);
               resourceEntry.setResourceId(lastAttributeValue);

               lastAttributeValue = readAttribute(parser, resourceFileTag);
               resourceEntry.setResourceFileName(lastAttributeValue);

               resources.put("Description", resourceEntry);
            			}
            else if (isCurrentPath(domainPath)) {
               // The Domain element's presence alone marks the domain as configured; its children
               // are handled by the other paths.
               domainConfiguredFlag = true;
            }

            else if (isCurrentPath(prefixDisplayPath)) {
               allowDefaultPrefixFlag = useDefaultResourceValue(parser);

                // parse the resource String from DisplayText element
                  resourceEntry = new ResourceEntry();

                  lastAttributeValue = readAttribute(parser, resourceIdTag);
                  resourceEntry.setResourceId(lastAttributeValue);

                  lastAttributeValue = readAttribute(parser, resourceFileTag);
                  resourceEntry.setResourceFileName(lastAttributeValue);

                  resources.put("Prefix", resourceEntry);
            }
            break;

            // End tags are where element text is read, because the element's content is complete
            // at that point.
            case XmlPullParser.END_TAG:
            if (isCurrentPath(prefixDefaultValuePath)) {
               prefix = getText();
            }
            else if (isCurrentPath(domainListValuePath)) {
               // This appends rather than assigns, so a List with three Value elements yields
               // three entries in that order.
               domainList.add(getText());
            }
            else if (isCurrentPath(domainShowPath)) {
               domainShown = getBoolean();
            }
            else if (isCurrentPath(usernameAllowModifyPath)) {
               allowModifyUsernameFlag = getBoolean();
            }
            else if (isCurrentPath(domainAllowModifyPath)) {
               allowModifyDomainFlag = getBoolean();
            }
            else if (isCurrentPath(passwordAllowModifyPath)) {
               allowModifyPasswordFlag = getBoolean();
            }
            else if (isCurrentPath(showPath)) {
                 // usingPrefixFlag records only that a prefix Show element exists; for example,
                 // Show false sets usingPrefixFlag to true and prefixShown to false.
                 usingPrefixFlag = true;
               prefixShown = getBoolean();
            }

            else if (isCurrentPath(allowModifyPrefixPath)) {
               allowModifyPrefixFlag = getBoolean();
            }
            else if (isCurrentPath(prefixDisplayPath)) {
                 // Unlike the username, domain and password texts, this text is stored whatever
                 // the value of allowDefaultPrefixFlag.
                 prefixDisplayText = getText();
            }
            else if (isCurrentPath(usernameDefaultValuePath)) {
               usernameDefaultValue = getText();
            }
            else if (isCurrentPath(passwordDefaultValuePath)) {
               passwordDefaultValue = getText();
            }
            else if (isCurrentPath(usernameDisplayTextPath)) {
               // The flag set at the matching start tag decides what happens: when it is true, the
               // element text is ignored and the field keeps its earlier value, which is empty by
               // default.
               if (!allowDefaultUsernameFlag) {
               usernameDisplayText = getText();
               }
            }
            else if (isCurrentPath(domainDisplayTextPath)) {
               if (!allowDefaultDomainFlag) {
               domainDisplayText = getText();
               }
           }
            else if (isCurrentPath(passwordDisplayTextPath)) {
               if (!allowDefaultPasswordFlag) {
               passwordDisplayText = getText();
               }
             }
            else if (isCurrentPath(passwordAllowEditCachePath)) {
               allowEditCacheFlag = getBoolean();
            }
            else if (isCurrentPath(authFormatPath)) {
               authFormat = getText();
            }
            else if (isCurrentPath(displayTextPath)) {
               accountDisplayText = getText();
            }
            else if (isCurrentPath(descriptionPath)) {
                 accountDescription = getText();
             }
            else if(isCurrentPath(preAuthValidationPath)){
               preAuthValidationEnabled = false;
               preAuthValidationEnabled = getBoolean();
            }
            break;
      }

      // Always true, so the whole document is read.
      return true;
   }



   /**
    * Overwrites two parsed values. If this is called before parsing, a later Domain element or
    * Prefix AllowModify element replaces them, so call it after reading when these arguments
    * should take effect.
    */
   public final void setUpAutoAssignedAccounts(boolean prefixModifiable, boolean domainConfigured) {
     domainConfiguredFlag = domainConfigured;
     allowModifyPrefixFlag = prefixModifiable;
   }

   public final boolean showDomain() {
      return domainShown;
   }

   public final boolean showPrefix() {
      return prefixShown;
   }

   public final String usernameDefaultValue() {
      return usernameDefaultValue;
   }

   public final String usernameDisplayText() {
      return usernameDisplayText;
   }

   /**
    * True when a prefix Display Show element was present, whatever its value.
    */
   public final boolean usingPrefix() {
      return usingPrefixFlag;
   }

}
