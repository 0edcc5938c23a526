/*
 * checkDao runs one scenario against any UserTicketDao: saving, checking existence, listing
 * tickets and rows, then deleting row by row. It runs once against the in-memory DAO and once
 * against the JDBC DAO on the context's DataSource. A random user id keeps rows from other runs on
 * the same database out of the counts.
 */
package com.ralnoro.svcs.security.authentication.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import javax.sql.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Both DAOs keep the same record: the JDBC one on the web application's database.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring/root-context.xml")
public class UserTicketDaoTest {

    @Autowired
    private DataSource dataSource;

    private static void checkDao(UserTicketDao dao) {
        String user = "user-" + UUID.randomUUID();
        dao.saveUser(user, user + "-T1", 1L, "Joe");
        dao.saveUser(user, user + "-T2", 2L, "Joe");
        assertTrue(dao.userExists(user));
        assertEquals(new HashSet<String>(Arrays.asList(user + "-T1", user + "-T2")), new HashSet<String>(dao.getTicketsForUser(user)));
        int rows = 0;
        for (Map<String, Object> row : dao.getUsers()) {
            // getUsers returns one map per row, with the keys ticketId, userId, creationTime and
            // person.
            if ((user + "-T1").equals(row.get("ticketId"))) {
                assertEquals(user, row.get("userId"));
                // assertEquals compares objects here, so creationTime must come back as a Long; an
                // Integer 1 would not be equal to 1L.
                assertEquals(1L, row.get("creationTime"));
                assertEquals("Joe", row.get("person"));
                rows++;
            }
        }
        // Exactly one row must carry the first ticket id, so a duplicate row would fail the test.
        assertEquals(1, rows);
        // deleteUser takes a ticket id and removes only that row; the user exists until the last
        // row is gone.
        dao.deleteUser(user + "-T1");
        assertEquals(Arrays.asList(user + "-T2"), dao.getTicketsForUser(user));
        dao.deleteUser(user + "-T2");
        assertFalse(dao.userExists(user));
    }

    @Test
    public void memoryDaoKeepsTheTicketsOfEachUser() {
        checkDao(new MemoryUserTicketDao());
    }

    @Test
    public void jdbcDaoKeepsTheTicketsOfEachUser() {
        checkDao(new JdbcUserTicketDao(dataSource));
    }
}
