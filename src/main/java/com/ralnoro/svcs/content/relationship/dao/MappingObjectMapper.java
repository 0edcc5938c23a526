/*
 * MyBatis mapper for the id-mapping rows, filtered by MappingObjectExample criteria.
 * IdMappingServiceDAOImpl relies on the returned row counts to detect missing records and failed
 * writes.
 */
package com.ralnoro.svcs.content.relationship.dao;

import com.ralnoro.svcs.content.relationship.dao.model.MappingObjectExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface MappingObjectMapper {
    /**
     * getUUID in IdMappingServiceDAOImpl uses this count to reject an id that is already taken.
     */
    int countByExample(MappingObjectExample example);

    int deleteByExample(MappingObjectExample example);

    int insert(MyBatisMappingObject record);

    int insertSelective(MyBatisMappingObject record);

    List<MyBatisMappingObject> selectByExample(MappingObjectExample example);

    /**
     * The two arguments are bound under the names record and example for the mapped statement.
     */
    int updateByExampleSelective(@Param("record") MyBatisMappingObject record, @Param("example") MappingObjectExample example);

    int updateByExample(@Param("record") MyBatisMappingObject record, @Param("example") MappingObjectExample example);
}
