package com.ralnoro.svcs.data.dao.mybatis;

import org.mybatis.spring.support.SqlSessionDaoSupport;

/**
 * Base of the platform's DAOs that run MyBatis statements by their id through {@link #getSqlSession()}.
 * Set its sqlSessionFactory.
 */
public abstract class SQLSessionDAOSupport extends SqlSessionDaoSupport {
}
