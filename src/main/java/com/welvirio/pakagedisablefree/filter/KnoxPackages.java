/*
 * Answers whether an Android package name belongs to a fixed set of Knox and device-management
 * packages, using a hash set built once from a string array.
 */
package com.welvirio.pakagedisablefree.filter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class KnoxPackages {


    static String[] packageNames = new String[]{
            "com.sec.esdk.elm",
            "com.samsung.klmsagent",
            "com.welvirio.packagedisable",
            "com.sec.enterprise.knox.attestation",
            "com.sec.knox.bridge",
            "com.sec.knox.switchknoxI",
            "com.sec.knox.switchknoxII",
            "com.sec.knox.knoxsetupwizardclient",
            "com.sec.knox.foldercontainer",
            "com.sec.enterprise.knox.cloudmdm.smdms",
            "com.samsung.knox.rcp.components",
            "com.sds.emm.dmmonitor",
            "com.sec.enterprise.mdm.services.simpin",
            "com.sec.enterprise.mdm.vpn"
    };

    /**
     * Built when the class loads, so later changes to packageNames never reach this set.
     */
    public static final Set<String> packageSet =
            new HashSet<>(Arrays.asList(packageNames));

    /**
     * Exact, case-sensitive match; null gives false because the set holds no null.
     */
    public static boolean isKnoxPackage(String packageName) {
        return packageSet.contains(packageName);
    }
}
