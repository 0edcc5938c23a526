package com.ralnoro.svcs.data.vendor;

/**
 * Database products the platform's DAOs tell apart. The name of a constant is the MyBatis database id.
 */
public enum DatabaseVendor {
    POSTGRES("PostgreSQL"),
    ORACLE("Oracle");

    private final String productName;

    DatabaseVendor(String productName) {
        this.productName = productName;
    }

    /**
     * @param productName the JDBC driver's database product name
     * @return the vendor of that product, or {@code null} for another product
     */
    public static DatabaseVendor forProductName(String productName) {
        for (DatabaseVendor vendor : values()) {
            if (productName != null && productName.startsWith(vendor.productName)) {
                return vendor;
            }
        }
        return null;
    }
}
