/*
 * Stores relationship types through two MyBatis mappers. One handles type rows; the other handles
 * relationship rows and is used to count a type's relationships before a delete and to delete them
 * all. Lookups by identity or by name run an example query and take the first row, or return null
 * when nothing matches. Create returns an already stored type with the same identity instead of
 * inserting. Delete refuses a type that relationships still reference, then removes it by id or by
 * identity. Failures are logged at debug level and wrapped in RelationshipException; create lets
 * runtime exceptions through unwrapped.
 */
package com.ralnoro.svcs.content.relationship.dao;

import com.ralnoro.framework.annotation.services.ServerEnvironment;
import com.ralnoro.svcs.content.relationship.client.RelationshipException;
import com.ralnoro.svcs.content.relationship.client.RelationshipType;
import com.ralnoro.svcs.content.relationship.dao.model.RelationshipExample;
import com.ralnoro.svcs.content.relationship.dao.model.RelationshipTypeExample;
import com.ralnoro.text.Message;

import java.util.List;

import org.apache.log4j.Logger;
import org.mybatis.spring.support.SqlSessionDaoSupport;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.transaction.annotation.Transactional;

@ServerEnvironment
@Qualifier("sas.svcs.content.relationshipType")
public class RelationshipTypeServiceDAOImpl extends SqlSessionDaoSupport implements RelationshipTypeServiceDAO {

    /**
     * Named after the runtime class, so a subclass logs under its own name.
     */
    Logger _logger = Logger.getLogger(this.getClass());

    @Autowired
    RelationshipTypeMapper _relationshipTypeMapper = null;

    /**
     * Used for relationship rows: the in-use count before a type is deleted, and the bulk delete
     * in removeAllDependentRelationships.
     */
    @Autowired
    RelationshipMapper _relationshipMapper = null;

	/**
	 * When called through the Spring proxy, the lookup and the insert run in one transaction.
	 */
	@Transactional
	@Override
	public RelationshipType createRelationshipType(String label, String name, String relationshipIdentity, boolean directional)
			throws RelationshipException {
        try {
            // Verify there is not a resource already associated with the passed data.
            RelationshipType rt = getRelationshipType(relationshipIdentity);
            if( rt != null ) {
                // The stored type is returned as it is, so a label, name or directional flag
                // passed in that differs from it is ignored.
                return rt;
            }

            RelationshipType insert = new RelationshipType();
            insert.setRelationshipType(relationshipIdentity);
            insert.setLabel(label);
            insert.setName(name);
            insert.setDirectional(directional);

            // The affected row count; zero means nothing was written, which is reported as an
            // error below.
            int rows = _relationshipTypeMapper.insert(insert);

            if( 0 == rows ) {
                throw new RelationshipException(RB.getString("RelationshipTypeServiceDAOImpl.createRelationshipTypeNone.txt"));
            }

            // Returns the same object that was handed to the mapper, not a fresh read of the
            // stored row.
            return insert;

        } catch (RuntimeException re) {
            // Runtime exceptions pass through unwrapped, so Spring's default rollback on unchecked
            // exceptions still applies.
            throw re;

        } catch (Exception e) {
            _logger.debug(e.getLocalizedMessage());
            throw new RelationshipException(e);
        }
	}

	@Transactional
	@Override
	public void deleteRelationshipType(RelationshipType relationshipType)
			throws RelationshipException {
	    try {
            // A null argument is ignored: nothing is counted or deleted, and the method returns
            // normally.
            if (null != relationshipType ) {
                // Verify the relationshipType is not in use.
                int count = 0;
                // A one-character identity, or any identity without a type id, is counted directly.
                // Otherwise the identity is read from the stored row by type id. If neither
                // applies, the count stays 0 and the delete goes ahead.
                if (relationshipType.getRelationshipType()!=null && (relationshipType.getRelationshipType().length() == 1 || relationshipType.getTypeId() <= 0)) {
                    // For example, identity "A" with type id 7 takes this branch because of its
                    // length, and "owns" with type id 0 because of its id; "owns" with type id 7
                    // goes to the branch below.
                    RelationshipExample example = new RelationshipExample();
                    example.createCriteria().andRelTypeEqualTo(relationshipType.getRelationshipType());

                    count = _relationshipMapper.countByExample(example);
                } else if (relationshipType.getTypeId() > 0) {
                    // Reads the stored identity by id, so the in-use count uses the stored value
                    // rather than the one passed in.
                    RelationshipType rt = _relationshipTypeMapper.selectByPrimaryKey(relationshipType.getTypeId());
                    RelationshipExample example = new RelationshipExample();
                    example.createCriteria().andRelTypeEqualTo(rt.getRelationshipType());
                    count = _relationshipMapper.countByExample(example);
                }

                // If the relationshipType is in use, tell the caller.
                if (count > 0) {
                    _logger.debug(RB.getString("RelationshipTypeServiceDAOImpl.ObjInUse.fmt") + relationshipType.getRelationshipType());
                    throw new RelationshipException( RB.getString("RelationshipTypeServiceDAOImpl.ObjInUse.fmt") + relationshipType.getRelationshipType() );
                } // ELSE The relationshipType is not in use, so proceed...

                int rows = 0;
                // Deletes by primary key when a positive id is set and by identity string
                // otherwise; in both paths, zero deleted rows is an error.
                if( relationshipType.getTypeId() > 0 ) {
                    rows = _relationshipTypeMapper.deleteByPrimaryKey(relationshipType.getTypeId());
                    if (rows == 0) {
                        _logger.debug( RB.getString("RelationshipTypeServiceDAOImpl.DeleteObjNotFound.fmt")  + relationshipType.getTypeId() );
                        throw new RelationshipException( RB.getString("RelationshipTypeServiceDAOImpl.DeleteRowNotFound.fmt")+  relationshipType.getTypeId() );
                    }
                } else {
                    RelationshipTypeExample example = new RelationshipTypeExample();
                    example.createCriteria().andRelTypeEqualTo(relationshipType.getRelationshipType());
                    rows = _relationshipTypeMapper.deleteByExample(example);
                    if (rows == 0) {
                        _logger.debug( RB.getString("RelationshipTypeServiceDAOImpl.ObjectNotFoundByType.fmt")  + relationshipType.getRelationshipType() );
                        throw new RelationshipException( RB.getString("RelationshipTypeServiceDAOImpl.DeleteRowNotFound.fmt")+  relationshipType.getRelationshipType() );
                    }
                }

                // Both paths above have already thrown when rows is 0, so this check only guards
                // the debug message.
                if( rows > 0 ) {
                    _logger.debug( Message.format(RB.getString("RelationshipTypeServiceDAOImpl.removedResources.fmt"), rows) );
                }
            }
        } catch (Exception e) {
            // Catches everything, including the RelationshipExceptions thrown above, logs it at
            // debug level and wraps it in another RelationshipException.
            _logger.debug(e.getLocalizedMessage());
            throw new RelationshipException(e);
        }
	}

	@Override
	public List<RelationshipType> getRelationshipTypes()
			throws RelationshipException {
        try {
            // No criteria are added, so the query is not narrowed by any column.
            RelationshipTypeExample example = new RelationshipTypeExample();
            return _relationshipTypeMapper.selectByExample(example);
        } catch (Exception e) {
            _logger.debug(e.getLocalizedMessage());
            throw new RelationshipException(e);
        }
	}

	@Override
	public RelationshipType getRelationshipType(String type)
			throws RelationshipException {

        RelationshipType returnValue = null;
        try {
            RelationshipTypeExample example = new RelationshipTypeExample();
            example.createCriteria().andRelTypeEqualTo(type);
            List<RelationshipType> items = _relationshipTypeMapper.selectByExample(example);
            // If several rows share the identity, the first one the mapper returns is used; no
            // match gives null.
            if( items.size() > 0 ) {
                returnValue = items.get(0);
            }
            return returnValue;
        } catch (Exception e) {
            _logger.debug(e.getLocalizedMessage());
            throw new RelationshipException(e);
        }
    }

	@Override
	public RelationshipType getRelationshipTypeByName(String name)
			throws RelationshipException {

        RelationshipType returnValue = null;
        try {
            RelationshipTypeExample example = new RelationshipTypeExample();
            example.createCriteria().andNameEqualTo(name);
            List<RelationshipType> items = _relationshipTypeMapper.selectByExample(example);
            // The first row matching the name wins; no match gives null.
            if( items.size() > 0 ) {
                returnValue = items.get(0);
            }
            return returnValue;
        } catch (Exception e) {
            _logger.debug(e.getLocalizedMessage());
            throw new RelationshipException(e);
        }
	}

	@Override
	@Transactional
	public void removeAllDependentRelationships(RelationshipType relationshipType)
			throws RelationshipException {
        try {
            RelationshipExample example = new RelationshipExample();
            // A null argument fails here inside the try, so it reaches the caller as
            // RelationshipException.
            example.createCriteria().andRelTypeEqualTo(relationshipType.getRelationshipType());
            int rows = _relationshipMapper.deleteByExample(example);

            // The deleted row count is only logged; the caller is not told how many rows were
            // removed.
            _logger.debug( Message.format(RB.getString("RelationshipTypeServiceDAOImpl.RemovedRelationships.fmt"), rows));
        } catch (Exception e) {
            _logger.debug(e.getLocalizedMessage());
            throw new RelationshipException(e);
        }
	}
}
