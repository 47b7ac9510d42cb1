package velbeto.fandine.helpers;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.model.LongName;

import java.util.List;

/**
 Helper for returning right long name for restaurant and categories
 based on multi language specifications
 */

public class LongNamesHelper {

    /**
     * A null or empty list yields "". A single entry is returned without checking its locale.
     */
    public static String getLocalizedName(List<LongName> longNameList) {
        if (longNameList == null || longNameList.isEmpty()) {
            return "";
        }

        if (longNameList.size() == 1) {
            return longNameList.get(0).getName();
        }

        String currentLang = FanDineApplication.getAppContext().getResources().getConfiguration().locale.getLanguage();
        for (LongName longName : longNameList) {
            // The language code is matched as a substring, so "zh" matches "zh_CN". The first
            // match in list order wins; with no match the first entry is returned.
            if(longName.getLocale() != null && longName.getLocale().contains(currentLang)) {
                return longName.getName();
            }
        }

        // Name with current locale is not found
        return longNameList.get(0).getName();
    }
}
