package com.welvirio.pakagedisablefree.filter;

/**
 * Holds one package's display data. Fields are set only in the constructor, and any of them may be
 * null, except that ordering needs packageName.
 */
public class PackageInfo2 implements Comparable{

    /**
     * The raw Comparable means a non-PackageInfo2 argument fails the cast with ClassCastException
     * instead of a compile error.
     */
    @Override
    public int compareTo(Object another) {
        PackageInfo2 that = (PackageInfo2) another;
        return this.comparePackageName(that);
    }

    private String packageName;

    private String appLabel;

    private String category;
    private String status;
    private String description;

    public PackageInfo2(String packageName, String appLabel, String category, String status, String description) {
        this.packageName = packageName;
        this.appLabel = appLabel;
        this.category = category;
        this.status = status;
        this.description = description;
    }

    /**
     * Orders names case-insensitively by lowercasing both sides. For example, "com.Zeta" against
     * "com.alpha" gives a positive result, since "com.zeta" sorts after "com.alpha". Without
     * lowercasing, 'Z' (0x5A) would sort before 'a' (0x61). Names differing only in case compare
     * as 0.
     */
    public int comparePackageName(PackageInfo2 packageInfo2) {
        // A null name on this side raises IllegalArgumentException. A null argument, or a null
        // name on the argument, surfaces as NullPointerException in the line below.
        if (packageName == null) {
            throw new IllegalArgumentException();
        }
        return packageName.toLowerCase().compareTo(packageInfo2.getPackageName().toLowerCase());
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getStatus() {
        return status;
    }
}
