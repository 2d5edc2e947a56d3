/*
 * Makes sure every class of the browser's first data model, and every property of each class it
 * fully handles, has a description in the given language. For each item, fix() looks up the
 * description by the item's description id, then falls back to a lookup by domain and name with
 * "%" in place of the language. It links whatever description it finds, creates missing ones from
 * readable text made by id2desc(), and fills existing descriptions whose texts are all empty.
 * getInstance() hands out one shared helper and rebinds its browser on each call.
 */
package com.braretro.oms.olapi.internal;

import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DescriptionVO;
import com.braretro.oms.olapi.beans.PropertyVO;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;

public class DescriptionHelper {


    CLBrowser browser;
    Logger logger;

    public DescriptionHelper(CLBrowser b) {
        browser = b;
        logger = Logger.getLogger(this.getClass());
    }

    /**
     * Shared by all callers of getInstance(). Because each call overwrites the browser, every
     * holder uses whichever browser was passed last.
     */
    static DescriptionHelper singleton;

    public static DescriptionHelper getInstance(CLBrowser browser) {
        if (singleton == null) {
            singleton = new DescriptionHelper(browser);
        }
        singleton.browser = browser;
        return singleton;
    }

    public void fix(String lang) throws DataModelException {
        int i;
        int j;
        // Only the model at index 0 is processed. This line is outside the try, so its failures
        // reach the caller unwrapped.
        ClassVO clsvos[] = browser.getApp().getDataModelVOs()[0].getClassVOs();
        try {

            for (i = 0; i < clsvos.length; i++) {
                ClassVO clsvo = clsvos[i];
                // id2desc() returns null only for a null name, so only classes without a name are
                // skipped.
                String desc = id2desc(clsvo.getName());
                if (desc == null) {
                    continue;
                }
                DescriptionVO descvo = browser.getDescriptionVOFromDB(clsvo.getDescId(), lang);
                if (descvo == null) {
                    descvo = browser.getDescriptionVOFromDB(clsvo.getType(), clsvo.getName(), "%");
                    if (descvo != null) {
                        // A class with no description id (0) is linked to the found description. A
                        // class whose id differs is relinked with a warning.
                        if (clsvo.getDescId() == 0) {
                            logger.info("Linking " + clsvo + " with existing description " + descvo);
                            browser.setDescription(clsvo, descvo);
                        } else if (clsvo.getDescId() != descvo.getDescId()) {
                            logger.warn("Class description Missing (id=" + clsvo.getDescId() + "): Linking " + clsvo + " with existing description " + descvo);
                            browser.setDescription(clsvo, descvo);

                        }
                        // When the found description is in another language, a translation is
                        // created under the same description id. The continue that follows also
                        // skips this class's properties.
                        if (!descvo.getLang().equals(lang)) {
                            browser.createDescriptionVO(lang, descvo.getDescId(), clsvo.getType(), clsvo.getName(), desc, desc, desc);
                        }
                        continue;
                    }
                }
                if (descvo == null) {
                    // For a class that already has a nonzero description id, the created
                    // description is not linked. Only an id of 0 needs a link, and a failed
                    // creation throws.
                    descvo = browser.createDescriptionVO(lang, clsvo.getDescId(), clsvo.getType(), clsvo.getName(), desc, desc, desc);
                    if (clsvo.getDescId() != 0)
                        ;
                    else if (descvo == null)
                        throw new DataModelException("Cannot add description object to class " + clsvo.getName() + " (" + clsvo.getId() + ").");
                    else {
                        logger.info("Linking " + clsvo + " with new description " + descvo);

                        browser.setDescription(clsvo, descvo);
                    }
                } else {
                    // The description exists in the requested language, so it is changed only when
                    // all of its texts are empty.
                    updateDescVO(browser, descvo, desc);
                }
                PropertyVO propvos[] = clsvo.getPropertyVOs();
                for (j = 0; j < propvos.length; j++) {
                    PropertyVO propvo = propvos[j];
                    desc = id2desc(propvo.getName());
                    descvo = browser.getDescriptionVOFromDB(propvo.getDescId(), lang);
                    if (descvo == null) {
                        // Property descriptions live in domain "PROPERTY" under "Class.property",
                        // for example "ORDERS.status".
                        descvo = browser.getDescriptionVOFromDB("PROPERTY", clsvo.getName() + "." + propvo.getName(), "%");
                        if (descvo == null)
                            ;
                        else {
                            // Unlike the class branch, any nonzero property id is relinked with a
                            // warning, without comparing it to the found id.
                            if (propvo.getDescId() == 0) {
                                logger.info("Linking " + propvo + " with existing description " + descvo);
                                browser.setDescription(propvo, descvo);
                            } else {
                                logger.warn("Property Description Missing (id=" + propvo.getDescId() + "): Linking " + propvo + " with existing description " + descvo);
                                browser.setDescription(propvo, descvo);
                            }
                            if (!descvo.getLang().equals(lang)) {
                                browser.createDescriptionVO(lang, descvo.getDescId(), "PROPERTY", clsvo.getName() + "." + propvo.getName(), desc, desc, desc);
                            }
                            // Moves on to the next property; the remaining properties of the class
                            // are still processed.
                            continue;
                        }
                    }
                    if (descvo == null) {
                        descvo = browser.createDescriptionVO(lang, propvo.getDescId(), "PROPERTY", clsvo.getName() + "." + propvo.getName(), desc, desc, desc);
                        if (propvo.getDescId() != 0)
                            ;
                        else if (descvo == null)
                            throw new DataModelException("Cannot add description object to class " + clsvo.getName() + " (" + clsvo.getId() + ").");
                        else {
                            logger.info("Linking " + propvo + " with new description " + descvo);
                            browser.setDescription(propvo, descvo);
                        }
                    } else {
                        updateDescVO(browser, descvo, desc);
                    }
                }

            }

        } catch (Exception ex) {
            // Any failure inside the loops, including a DataModelException thrown there, is
            // rewrapped with the original as its cause.
            DataModelException dme = new DataModelException("Description Fixing Failed");
            dme.initCause(ex);
            throw dme;
        }
    }

    /**
     * Makes a readable label from a name by lowercasing it, stripping a leading "t_" or "oms_"
     * prefix, turning underscores into spaces and capitalising the first letter. For example,
     * "T_ORDER_ITEM" becomes "t_order_item", then "order_item", then "Order item". "oms_sch_class"
     * becomes "Sch class", because "oms_" is removed before the "^oms_sch" pattern is tried. A
     * name that reduces to empty, such as "t_", makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public String id2desc(String s) {
        if (s == null)
            return s;
        s = s.toLowerCase();
        s = s.replaceAll("^t_", "");
        s = s.replaceAll("^oms_", "");
        s = s.replaceAll("^oms_sch", "");
        s = s.replaceAll("_", " ");
        s = s.substring(0, 1).toUpperCase() + s.substring(1);
        return s;
    }


    private void updateDescVO(CLBrowser browser, DescriptionVO descvo, String desc) throws RemoteException {
        String s = "";
        if (descvo != null) {
            // String concatenation turns a null part into the text "null", so only three empty
            // strings give length 0 and lead to an update with desc in all three texts.
            s += descvo.getDescription() + descvo.getShortDesc() + descvo.getComment();
            if (s.length() != 0) {
                // an existing description is kept untouched
                return;
            } else {
                descvo = browser.updateDescriptionVO(descvo, descvo.getDomain(), descvo.getName(), desc, desc, desc);
            }
        }
    }




}
