/*
 * Declares the MyBatis mapper calls for relationship rows: count, delete, insert, select and
 * update, addressed either by primary key or by a RelationshipExample criteria object.
 */
package com.ralnoro.svcs.content.relationship.dao;

import com.ralnoro.svcs.content.relationship.client.RelationshipT;
import com.ralnoro.svcs.content.relationship.dao.model.RelationshipExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface RelationshipMapper {
    int countByExample(RelationshipExample example);

    int deleteByExample(RelationshipExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(RelationshipT record);

    int insertSelective(RelationshipT record);

    List<RelationshipT> selectByExample(RelationshipExample example);

    /**
     * Takes a primitive int key, while deleteByPrimaryKey takes a boxed Integer.
     */
    RelationshipT selectByPrimaryKey(int relationshipId);

    int updateByExampleSelective(@Param("record") RelationshipT record, @Param("example") RelationshipExample example);

    int updateByExample(@Param("record") RelationshipT record, @Param("example") RelationshipExample example);

    int updateByPrimaryKeySelective(RelationshipT record);

    int updateByPrimaryKey(RelationshipT record);
}
