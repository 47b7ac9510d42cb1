/*
 * Adds or strips the country code from ConstantsNetwork, treated as a plain string prefix.
 */
package velbeto.fandine.utils;

import velbeto.fandine.network.ConstantsNetwork;

public class PhontNumberUtil {
    public static String getNumberWithCC(String numberNoCC){
        return ConstantsNetwork.getCountryCode()+numberNoCC;
    }
    public static String getNumberWithNoCC(String numberWithCC){
        String cc = ConstantsNetwork.getCountryCode();
        // A number without that prefix comes back unchanged, and stripping the output of
        // getNumberWithCC returns the original input.
        if (numberWithCC.startsWith(cc)) return numberWithCC.substring(cc.length());
        return numberWithCC;
    }
}
