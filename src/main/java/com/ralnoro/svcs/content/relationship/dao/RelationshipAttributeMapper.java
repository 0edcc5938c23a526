/*
 * MyBatis mapper for relationship attributes, filtered by RelationshipAttributeExample criteria.
 * It reads and writes RelationshipAttribute client objects directly rather than a separate row
 * type.
 */
package com.ralnoro.svcs.content.relationship.dao;

import com.ralnoro.svcs.content.relationship.client.RelationshipAttribute;
import com.ralnoro.svcs.content.relationship.dao.model.RelationshipAttributeExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface RelationshipAttributeMapper {
    int countByExample(RelationshipAttributeExample example);

    int deleteByExample(RelationshipAttributeExample example);

    int insert(RelationshipAttribute record);

    int insertSelective(RelationshipAttribute record);

    List<RelationshipAttribute> selectByExample(RelationshipAttributeExample example);

    /**
     * Both update methods take the new values as record and the rows to change as example, bound
     * under those names.
     */
    int updateByExampleSelective(@Param("record") RelationshipAttribute record, @Param("example") RelationshipAttributeExample example);

    int updateByExample(@Param("record") RelationshipAttribute record, @Param("example") RelationshipAttributeExample example);
}
