package com.ralnoro.svcs.data.dao.mybatis;

import com.ralnoro.svcs.data.vendor.DatabaseVendor;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.ibatis.mapping.DatabaseIdProvider;

/**
 * Names the database behind a DataSource by its {@link DatabaseVendor}, so that MyBatis statements and
 * DAOs can choose vendor-specific SQL.
 */
public class MyBatisDatabaseIdProvider implements DatabaseIdProvider {

    @Override
    public void setProperties(Properties properties) {
        // no settings
    }

    /**
     * @return the vendor's name (e.g. "POSTGRES"), or the product name of a database with no vendor constant
     */
    @Override
    public String getDatabaseId(DataSource dataSource) throws SQLException {
        Connection connection = dataSource.getConnection();
        try {
            String productName = connection.getMetaData().getDatabaseProductName();
            DatabaseVendor vendor = DatabaseVendor.forProductName(productName);
            return (vendor == null) ? productName : vendor.toString();
        } finally {
            connection.close();
        }
    }
}
