package com.welvirio.pakagedisablefree.filter;

/**
 * Holds one file-explorer row: name, data (size or item count), date, path and icon name. Fields
 * are set only in the constructor, and any of them may be null, except that ordering needs name.
 */
public class PackageInfo2 implements Comparable{

    /**
     * The raw Comparable means a non-PackageInfo2 argument fails the cast with ClassCastException
     * instead of a compile error.
     */
    @Override
    public int compareTo(Object another) {
        PackageInfo2 that = (PackageInfo2) another;
        return this.compareName(that);
    }

    private String name;

    private String data;

    private String date;
    private String path;
    private String image;

    public PackageInfo2(String name, String data, String date, String path, String image) {
        this.name = name;
        this.data = data;
        this.date = date;
        this.path = path;
        this.image = image;
    }

    /**
     * Orders names case-insensitively by lowercasing both sides. For example, "Zeta.xml" against
     * "alpha.xml" gives a positive result, since "zeta.xml" sorts after "alpha.xml". Without
     * lowercasing, 'Z' (0x5A) would sort before 'a' (0x61). Names differing only in case compare
     * as 0.
     */
    public int compareName(PackageInfo2 packageInfo2) {
        // A null name on this side raises IllegalArgumentException. A null argument, or a null
        // name on the argument, surfaces as NullPointerException in the line below.
        if (name == null) {
            throw new IllegalArgumentException();
        }
        return name.toLowerCase().compareTo(packageInfo2.getName().toLowerCase());
    }

    public String getData() {
        return data;
    }

    public String getDate() {
        return date;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
