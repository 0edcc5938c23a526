/*
 * Persists user-to-ticket mappings as rows of the SAS_USER_X_TICKET table through a JdbcTemplate
 * built from the given DataSource. Each method runs one SQL statement with bound parameters. Reads
 * turn rows back into maps with the same keys the in-memory DAO produces, so callers such as the
 * session cleaner can treat both alike.
 */
package com.ralnoro.svcs.security.authentication.users;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * JDBC DAO implementation of the {@link UserTicketDao} interface.
 */
public class JdbcUserTicketDao implements UserTicketDao
{
    private JdbcTemplate jdbcTemplate;

    public JdbcUserTicketDao(DataSource dataSource)
    {
        jdbcTemplate = new JdbcTemplate(dataSource);
    }

    @Override
    public void saveUser(String userid, String ticket, long creationTime, String person)
    {
        // Parameter order must match the column list: the ticket goes first even though the method
        // takes the userid first, and creationTime is bound as a long.
        jdbcTemplate.update("insert into SAS_USER_X_TICKET (TICKET_ID, USER_ID, CREATION_DTTM, PERSON) values (?, ?, ?, ?)", new Object[] { ticket, userid, creationTime, person });
    }

    @Override
    public List<Map<String, Object>> getUsers()
    {
        // Builds one map per row, keyed ticketId, userId, creationTime and person; an empty table
        // gives an empty list.
        return jdbcTemplate.query("select * from SAS_USER_X_TICKET", new RowMapper<Map<String, Object>>() {
            @Override
            public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException
            {
                Map<String, Object> map = new HashMap<>();
                map.put("ticketId", rs.getString("TICKET_ID"));
                map.put("userId", rs.getString("USER_ID"));
                map.put("creationTime", rs.getLong("CREATION_DTTM"));
                map.put("person", rs.getString("PERSON"));

                return map;
            }

        });
    }

    @Override
    public boolean userExists(String userid)
    {
        // True when at least one row carries this userid, however many tickets it has.
        return (jdbcTemplate.queryForInt("select count(*) from SAS_USER_X_TICKET where USER_ID = ?", new Object[] { userid }) > 0);
    }

    @Override
    public Collection<String> getTicketsForUser(String userid)
    {
        // Returns an empty list when the user has no rows.
        return jdbcTemplate.queryForList("select TICKET_ID from SAS_USER_X_TICKET where USER_ID = ?", String.class, new Object[] { userid });
    }

    @Override
    public void deleteUser(String ticket)
    {
        // Removes every row with this ticket id; an unknown ticket deletes nothing.
        jdbcTemplate.update("delete from SAS_USER_X_TICKET where TICKET_ID = ?", new Object[] { ticket });
    }

}
