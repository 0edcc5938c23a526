/*
 * Declares the MyBatis mapper calls for resource attribute rows, driven by a record or a
 * ResourceAttributeExample criteria object; it has no primary-key select, update or delete.
 */
package com.ralnoro.svcs.content.relationship.dao;

import com.ralnoro.svcs.content.relationship.client.ResourceAttribute;
import com.ralnoro.svcs.content.relationship.dao.model.ResourceAttributeExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ResourceAttributeMapper {
    int countByExample(ResourceAttributeExample example);

    int deleteByExample(ResourceAttributeExample example);

    int insert(ResourceAttribute record);

    int insertSelective(ResourceAttribute record);

    List<ResourceAttribute> selectByExample(ResourceAttributeExample example);

    int updateByExampleSelective(@Param("record") ResourceAttribute record, @Param("example") ResourceAttributeExample example);

    int updateByExample(@Param("record") ResourceAttribute record, @Param("example") ResourceAttributeExample example);
}
