/*
 * Holds XML template strings and property type names for generated transform metadata, plus two
 * helpers for promotion import. validateUniqueGUID passes a candidate GUID to toSearchLiteral to
 * get a quoted literal, embeds it in an XMLSELECT search for objects whose Class property has that
 * DefaultValue, and asks SecurityUtil for a count against the repository ID from
 * getFoundationReposID. A null literal and a nonzero count both end in the same
 * MetadataPromotionException, and metadata or remote failures are rethrown wrapped in that
 * exception. getPanelForMultipleObjects builds a fixed, text-only Swing panel.
 */
package com.ralnoro.metadata.logical.generatedtransform;

import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.metadata.logical.UtilMisc;
import com.ralnoro.metadata.promotion.ImportItemInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.promotion.MetadataPromotionException;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.SecurityUtil;

import java.awt.FlowLayout;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Contains various string constants for XMLSelects related to Generated Transforms.
 */
public class GeneratedTransformUtil {
    /**
     * Property type names kept as plain strings; each value is the word that follows PROPERTYTYPE_
     * in the constant's name.
     */
    public static final String PROPERTYTYPE_DIRECTORY = "Directory";
    public static final String PROPERTYTYPE_FILE = "File";
    public static final String PROPERTYTYPE_LIBRARY = "Library";
    public static final String PROPERTYTYPE_LOOKUP = "Lookup";
    public static final String PROPERTYTYPE_TABLE = "Table";
    
    /**
     * Nested template: one path runs from a Prototype through its PropertySets, Properties,
     * PrimaryPropertyGroup and PropertyGroup down to SetProperties, ending at each set property's
     * DefaultValue, Desc and PropertyName, its owning PropertyType and its stored text. Attributes
     * are written with empty values and leaf elements as empty tags.
     */
    public final static String OPTIONS_DEPLOYMENT_TEMPLATE = "<Template>" +
                                                            "<Prototype>" +
                                                              "<PropertySets>" +
                                                                "<PropertySet>" +
                                                                  "<Properties>" +
                                                                    "<Property>" +
                                                                      "<PrimaryPropertyGroup>" +
                                                                        "<PropertyGroup>" +
                                                                          "<PropertySets>" +
                                                                            "<PropertySet>" +
                                                                              "<SetProperties>" +
                                                                                "<Property DefaultValue=\"\" Desc=\"\" PropertyName=\"\">" +
                                                                                   "<OwningType>" +
                                                                                      "<PropertyType/>" +
                                                                                   "</OwningType>" +
                                                                                   "<StoredConfiguration>" +
                                                                                     "<TextStore StoredText=\"\"/>" +
                                                                                   "</StoredConfiguration>" +
                                                                                 "</Property>" +
                                                                               "</SetProperties>" +
                                                                             "</PropertySet>" +
                                                                           "</PropertySets>" +
                                                                         "</PropertyGroup>" +
                                                                       "</PrimaryPropertyGroup>" +
                                                                     "</Property>" +
                                                                   "</Properties>" +
                                                                 "</PropertySet>" +
                                                               "</PropertySets>" +
                                                             "</Prototype>" +
                                                           "</Template>";
    
    /**
     * Nested template for a Prototype that reaches two things: the Desc of its PropertySets, and
     * the role, name, default value and stored text of its own Properties.
     */
    public final static String GUID_DEPLOYMENT_TEMPLATE = "<Template>" +
                                                            "<Prototype>" +
                                                             "<PropertySets>" +
                                                               "<PropertySet Desc=\"\"/>" +
                                                             "</PropertySets>" +
                                                              "<Properties>" +
                                                               "<Property PropertyRole=\"\" PropertyName=\"\" DefaultValue=\"\" >" +
                                                                 "<StoredConfiguration>" +
                                                                   "<TextStore StoredText=\"\"/>" +
                                                                 "</StoredConfiguration>" +
                                                               "</Property>" +
                                                             "</Properties>" +
                                                            "</Prototype>" +
                                                          "</Template>";

    /**
     * Flat form of the options template: the root is Templates, and each type (Prototype,
     * Property, PropertyGroup, PropertySet, PropertyType, TextStore) appears once at top level
     * with the associations and attributes to follow for it. Unlike the deployment form, it does
     * not spell out a nesting path.
     */
    public final static String OPTIONS_METADATA_TEMPLATE = "<Templates>" +
                                                           "<Prototype>" +
                                                            "<PropertySets/>" +
                                                           "</Prototype>" +
                                                           "<Property DefaultValue=\"\" Desc=\"\" Name=\"\" PropertyName=\"\">" +
                                                            "<OwningType/>" +
                                                            "<PrimaryPropertyGroup/>" +
                                                            "<StoredConfiguration/>" +
                                                           "</Property>" +
                                                           "<PropertyGroup>" +
                                                            "<PropertySets/>" +
                                                           "</PropertyGroup>" +
                                                           "<PropertySet Name=\"\">" +
                                                            "<Properties/>" +
                                                            "<SetProperties/>" +
                                                           "</PropertySet>" +
                                                           "<PropertyType Name=\"\"/>" +
                                                           "<TextStore StoredText=\"\"/>" +
                                                           "</Templates>";
    
    /**
     * Flat counterpart of GUID_DEPLOYMENT_TEMPLATE, which also asks for the Prototype's Name and
     * the PropertySet's Name.
     */
    public final static String GUID_METADATA_TEMPLATE = "<Templates>" +
    														"<Prototype Name=\"\">" +
    														 "<Properties/>" +
    														 "<PropertySets/>" +
    														"</Prototype>" +
    														"<Property PropertyRole=\"\" PropertyName=\"\" DefaultValue=\"\">" +
    														 "<StoredConfiguration/>" +
    														"</Property>" +
    														"<PropertySet Name=\"\" Desc=\"\"/>" +
    														"<TextStore StoredText=\"\"/>" +
    														"</Templates>";
    
    /**
     * Follows only a Prototype's Documents and Notes associations.
     */
    public final static String GENERATEDTRANSFORM_DEPENDENCIES_TEMPLATE = "<Templates>" +
    		  												                "<Prototype>" +
    		  												                 "<Documents/>" +
    		  												                 "<Notes/>" +
    		  												                "</Prototype>" +
    		  												               "</Templates>";

    /**
     * Chains from a Property to its AssociatedObject, from a TransformationStep to its Activities,
     * and from a TransformationActivity to its Jobs, so a single query can walk from a property to
     * the jobs that use it.
     */
    public final static String PROPERTY_CLASS_USEDBY_TEMPLATE = "<Templates>" +
                                                                   "<Property>" +
                                                                    "<AssociatedObject/>" +
                                                                  "</Property>" +
                                                                  "<TransformationStep>" +
                                                                   "<Activities/>" +
                                                                  "</TransformationStep>" +
                                                                  "<TransformationActivity>" +
                                                                   "<Jobs/>" +
                                                                  "</TransformationActivity>" +
                                                                 "</Templates>";

    /**
     * Only the first link of PROPERTY_CLASS_USEDBY_TEMPLATE, from a Property to its
     * AssociatedObject.
     */
    public final static String PROPERTY_CLASS_USEDBY_ONLY_TEMPLATE = "<Templates>" +
                                                                       "<Property>" +
                                                                        "<AssociatedObject/>" +
                                                                       "</Property>" +
                                                                      "</Templates>";


    
    
    
    
    
    
    /**
     * Returns a JPanel that is typically used when more than one object is selected at a time
     * in a promotion display, and nothing more can be done but display some text.
     */
    public static JPanel getPanelForMultipleObjects() {
        JPanel panel = new JPanel();
    	// The label text is whatever is stored under the MultipleObjects key; no other component
    	// is added to the panel.
    	JLabel label = new JLabel(RB.getStringResource("GeneratedTransformUtil.MultipleObjects.txt"));
        // FlowLayout centers by default, so LEFT is set to keep the message at the left edge of
        // the panel.
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel.add(label);
        return panel;
    }

    /**
     * Determine whether there is an existing Transform object in the repository that is the
     * same as the new one.
     * @param sNewGUID The GUID of the import item being tested
     * @param importItem The import item being tested.
     * @throws MetadataPromotionException An error occurred while trying to determine the existence of a unique object.
     */
    public static void validateUniqueGUID(ImportOperationInterface operation,
                                           String sNewGUID,
                                           ImportItemInterface importItem)
                                             throws MetadataPromotionException
    {
        // A null GUID skips the check entirely, and the method returns without an error.
        if (sNewGUID!=null) {
            String guidLiteral = toSearchLiteral(sNewGUID);
            // A null literal means the GUID holds both an apostrophe and a double quote, so no
            // search can be built. The item is rejected with the same message used for a
            // duplicate.
            if (guidLiteral == null) {
                throw new MetadataPromotionException(
                  UtilMisc.getMessage(
                    RB.getStringResource("GeneratedTransformImportListener.ExistingGUIDError.fmt"),
                    importItem.getName()));
            }
            String xmlSelect = "<XMLSELECT search=\"*[Properties/*[@Name='Class' and @DefaultValue="+guidLiteral+"]]\"/>";
            try {
                // The connection and the repository ID both come from the operation store's
                // factory, so the search runs against that store's server.
                ISecurity isec = SecurityUtil.makeISecurityConnection(operation.getStore().getFactory());
                String reposID = operation.getStore().getFactory().getOMIUtil().getFoundationReposID();
                // The search is counted for type Prototype, and the 8192 is passed through
                // unchanged.
                int count = SecurityUtil.getCountNoSecurity(isec, reposID, xmlSelect, "Prototype", 8192);
                // A single existing match is enough to reject the import item.
                if (count > 0) {
                  throw new MetadataPromotionException(
                    UtilMisc.getMessage(
                      RB.getStringResource("GeneratedTransformImportListener.ExistingGUIDError.fmt"),
                      importItem.getName()));
                }
            } catch (MdException me) {
                // Wrapping keeps the MdException as the cause, so callers only need to handle
                // MetadataPromotionException.
                throw new MetadataPromotionException(me);
            } catch (RemoteException re) {
                throw new MetadataPromotionException(re);
            }
        }
    }

    /**
     * Builds a quoted string literal for use inside the search attribute of an XMLSELECT,
     * or returns null if the value contains both kinds of quote characters.
     */
    private static String toSearchLiteral(String value) {
        // Apostrophes are preferred; double quotes are used only when the value itself contains an
        // apostrophe. Example: abc becomes 'abc', while a'b becomes &quot;a'b&quot;.
        char quote = value.indexOf('\'') < 0 ? '\'' : '"';
        // This is true only when the value contains both quote kinds, because double quotes are
        // chosen only when an apostrophe is present. Example: a'b"c picks the double quote, finds
        // it, and returns null.
        if (value.indexOf(quote) >= 0) {
            return null;
        }
        // A double quote has to be written as &quot; because the whole search expression lives
        // inside a double-quoted XML attribute.
        String quoteText = (quote == '"') ? "&quot;" : "'";
        // The opening delimiter goes in first and the matching one is appended after the loop, so
        // both ends always use the same form.
        StringBuffer sb = new StringBuffer(quoteText);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Apostrophes are never escaped. With an apostrophe delimiter the value has none, and
            // inside a double-quoted literal they are harmless. Example: a'<b becomes
            // &quot;a'&lt;b&quot;.
            switch (c) {
                // Escaping the XML specials keeps the attribute well formed, and the parsed
                // attribute then holds the raw value. Example: a&b becomes 'a&amp;b'.
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                // This case is reached only when apostrophes delimit the literal, because a value
                // that contains a double quote while using double-quote delimiters has already
                // returned null. Example: x"y becomes 'x&quot;y', which parses back to 'x"y'.
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        sb.append(quoteText);
        return sb.toString();
    }
}
