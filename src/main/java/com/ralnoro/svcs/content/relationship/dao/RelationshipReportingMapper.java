/*
 * Declares the MyBatis reporting queries, which return resources that match a filter or that are
 * related to a source resource.
 */
package com.ralnoro.svcs.content.relationship.dao;

import com.ralnoro.svcs.content.relationship.client.Resource;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Reporting Mapper
 */

public interface RelationshipReportingMapper {

	public List<Resource> selectResourcesByFilter(MyBatisResourceFilter resourceFilter);
	
	/**
	 * Both arguments are exposed to the mapped SQL under the names resource and filter.
	 */
	public List<Resource> selectRelationshipsForObject(@Param("resource")Resource sourceResource, @Param("filter")MyBatisRelationshipFilter relationshipFilter);
	
}
