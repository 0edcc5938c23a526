/*
 * Base class for the database tests. It runs each test in the Spring root context and lets a test
 * install an authentication with chosen authorities. After each test it clears that authentication
 * and deletes the rows left behind, found by the run suffix on their ids.
 */
package com.ralnoro.svcs.content.relationship.impl;

import java.util.UUID;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The web application's root context on the database of jdbc.properties (or -Djdbc.url), a signed-in
 * user per test, and the rows of the test's run (ids ending in {@link #run}) removed after it.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:spring/root-context.xml")
public abstract class StoreTestSupport {

    /**
     * Authorities that allow writes; ROLE_USER alone is refused a create.
     */
    static final String[] WRITER = {"PRIV_OVERRIDE_PERMISSIONS", "PRIV_OMR_UNRESTRICTED"};

    /** Suffix of every id that a test stores. */
    protected final String run = "-" + UUID.randomUUID();

    @Autowired
    protected DataSource dataSource;

    /**
     * Replaces any earlier sign-in, so one test can switch roles part-way through.
     */
    protected void signIn(String... authorities) {
        SecurityContextHolder.getContext().setAuthentication(
            new UsernamePasswordAuthenticationToken("tester", "secret", AuthorityUtils.createAuthorityList(authorities)));
    }

    @After
    public void removeRunRows() {
        // Clearing here makes the next test start unauthenticated, which the first check in
        // refusals relies on.
        SecurityContextHolder.clearContext();
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        String pattern = "%" + run;
        // Selects this run's resources by their own id or, for external resources, by the external
        // id recorded in the mapping.
        String ofRun = "(SELECT resource_id FROM rel_resource WHERE id LIKE ? OR id IN (SELECT id FROM rel_id_mapping WHERE external_id LIKE ?))";
        // Relationships go first, and mappings last, because ofRun reads rel_resource and
        // rel_id_mapping. Deleting either table earlier would hide the rows still to be removed.
        jdbc.update("DELETE FROM rel_relationship WHERE resource_id IN " + ofRun + " OR dependent_resource_id IN " + ofRun,
                    pattern, pattern, pattern, pattern);
        jdbc.update("DELETE FROM rel_resource WHERE resource_id IN " + ofRun, pattern, pattern);
        // Also removes mappings whose namespace ends in the run suffix.
        jdbc.update("DELETE FROM rel_id_mapping WHERE external_id LIKE ? OR namespace LIKE ?", pattern, pattern);
    }
}
