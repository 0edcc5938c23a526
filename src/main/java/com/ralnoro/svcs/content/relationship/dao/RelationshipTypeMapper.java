/*
 * Declares the MyBatis mapper calls for relationship type rows: count, delete, insert, select and
 * update, addressed either by an Integer primary key or by a RelationshipTypeExample criteria
 * object.
 */
package com.ralnoro.svcs.content.relationship.dao;

import com.ralnoro.svcs.content.relationship.client.RelationshipType;
import com.ralnoro.svcs.content.relationship.dao.model.RelationshipTypeExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface RelationshipTypeMapper {
    int countByExample(RelationshipTypeExample example);

    int deleteByExample(RelationshipTypeExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(RelationshipType record);

    int insertSelective(RelationshipType record);

    List<RelationshipType> selectByExample(RelationshipTypeExample example);

    RelationshipType selectByPrimaryKey(Integer typeId);

    int updateByExampleSelective(@Param("record") RelationshipType record, @Param("example") RelationshipTypeExample example);

    int updateByExample(@Param("record") RelationshipType record, @Param("example") RelationshipTypeExample example);

    int updateByPrimaryKeySelective(RelationshipType record);

    int updateByPrimaryKey(RelationshipType record);
}
