/*
 * Stores and reads named timestamps through MyBatis. Each method either wraps its arguments in a
 * TimestampRecord or reads one back, then runs a RelationshipTimestamp statement on the session
 * from SQLSessionDAOSupport. Update and insert are separate calls, and the class does not choose
 * between them.
 */
package com.ralnoro.svcs.content.relationship.dao.scheduling;

import com.ralnoro.framework.annotation.services.ServerEnvironment;
import com.ralnoro.svcs.data.dao.mybatis.SQLSessionDAOSupport;

import java.util.Date;

import org.springframework.beans.factory.annotation.Qualifier;

/*-----------------------------------------------------------------------------
This class is meant to persist and retrieve timestamp records through the
RelationshipTimestamp MyBatis namespace.
-----------------------------------------------------------------------------*/
@Qualifier("sas.svcs.content.relationshipTimestamp")
@ServerEnvironment
public class TimestampSQLDAO extends SQLSessionDAOSupport implements TimestampDAO {
    public static final String TIMESTAMP_NAMESPACE = "RelationshipTimestamp";

    @Override
    public Date getTimestamp(final String identifier) {
        final TimestampRecord record = getSqlSession().selectOne("RelationshipTimestamp.getTimestamp", identifier);

        // When no row matches the identifier, selectOne yields null, so null is returned instead
        // of dereferencing it.
        return (record == null) ? null : record.getTimestamp();
    }

    @Override
    public void updateTimestamp(final String identifier, final Date timestamp) {
        // The mapped statement takes one parameter object, so the identifier and date travel
        // together as the record's name and timestamp.
        final TimestampRecord updateRecord = new TimestampRecord(identifier, timestamp);

        getSqlSession().update("RelationshipTimestamp.updateTimestamp", updateRecord);
    }

    @Override
    public void insertTimestamp(final String identifier, final Date timestamp) {
        final TimestampRecord insertRecord = new TimestampRecord(identifier, timestamp);        

        getSqlSession().insert("RelationshipTimestamp.insertTimestamp", insertRecord);
    }
}
