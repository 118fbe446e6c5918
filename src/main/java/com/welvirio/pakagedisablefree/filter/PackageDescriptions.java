/*
 * Maps some Android package names to a short note on what the package does or what stops working
 * if it is disabled. The table is filled once in a static initializer and read only through one
 * lookup.
 */
package com.welvirio.pakagedisablefree.filter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PackageDescriptions {

    private static final Map<String,String> descriptions;
    static {
        Map<String,String> xs = new HashMap<>();

        xs.put("com.sec.android.emergency","If you disable this package, Ultra Power Saving mode can't enable");
        xs.put("com.sec.android.app.sbrowser","If you disable this package, Internet will not work");
        xs.put("com.dsi.ant.sample.acquirechannels","Disable it if you are\u00a0not interested in fitness apps");
        xs.put("com.dsi.ant.server","Disable it if you are not interested in\u00a0fitness apps");
        xs.put("com.dsi.ant.service.socket","Disable it if you are\u00a0not interested in fitness apps");
        xs.put("com.dsi.ant.plugins.antplus","Disable it if you are\u00a0not interested in fitness apps");
        xs.put("com.sec.android.AutoPreconfig","Used for some certificate management by Samsung. Not sure to disable.");
        xs.put("com.android.dreams.basic","If you dont use screen\u00a0savers just disable this package");
        xs.put("com.mobeam.barcodeService","Support scanner apps to read barcodes");
        xs.put("flipboard.boxer.app","Flipboard APP for news");
        xs.put("com.sec.factory.camera","Camera application");
        xs.put("com.sec.android.emergencylauncher","If you disable this package, Ultra Power Saving mode can't run");
        // Wrapped read-only, so callers cannot change the table after the class loads.
        descriptions = Collections.unmodifiableMap(xs);
    }

    /**
     * Returns null for any package without an entry, including a null name, since no null key is
     * stored.
     */
    public static String getDescription(String packageName) {
        return descriptions.get(packageName);
    }

}
