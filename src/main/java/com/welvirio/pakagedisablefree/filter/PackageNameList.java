/*
 * Holds a list of package names that the Simple XML library maps to an XML element list.
 */
package com.welvirio.pakagedisablefree.filter;

import org.simpleframework.xml.ElementList;

import java.util.List;

public class PackageNameList {
    @ElementList
    private List<String> names;


    public List<String> getNames() {
        return names;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

}
