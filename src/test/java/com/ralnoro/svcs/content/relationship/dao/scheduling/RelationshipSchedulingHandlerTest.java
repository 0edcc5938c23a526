/*
 * Exercises RelationshipSchedulingHandler, built by hand from context beans. Its load and clean
 * tasks run on the context's scheduler, and its registry settings decide what gets scheduled. A
 * failing registry turns scheduling off with warnings. Its lock and owner cache keep two tasks
 * from running at once. After each test the store is reset and the timestamp rows are deleted, so
 * a test does not see the store or timestamps another test left.
 */
package com.ralnoro.svcs.content.relationship.dao.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.stubs.metadata.MetadataRepository;
import com.ralnoro.svcs.content.relationship.client.RelationshipService;
import com.ralnoro.svcs.content.relationship.client.loading.RelationshipLoadingService;
import com.ralnoro.svcs.content.relationship.impl.StoreTestSupport;
import com.ralnoro.svcs.registry.client.RegisteredService;
import com.ralnoro.svcs.registry.client.ServiceRegistryInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * The scheduled load and clean tasks, run on the root context's scheduler (as its fixed identity)
 * against the sample metadata, and their scheduling from the registry's settings.
 */
public class RelationshipSchedulingHandlerTest extends StoreTestSupport {

    /**
     * Object type number of jobs in the store, the same value as ContentTestSupport's JOB.
     */
    static final long JOB = 164;

    @Autowired
    RelationshipLoadingService loadingService;

    @Autowired
    RelationshipService store;

    @Autowired
    TimestampDAO timestampDAO;

    @Autowired
    @Qualifier("relationshipTaskScheduler")
    ThreadPoolTaskScheduler scheduler;

    @Autowired
    MetadataRepository metadata;

    /**
     * Each test gets a new handler with its own lock and cache and a retry interval of 1. The
     * registry may be null for tests that never ask it for settings.
     */
    private RelationshipSchedulingHandler handler(ServiceRegistryInterface registry) {
        RelationshipSchedulingHandler handler = new RelationshipSchedulingHandler();
        handler.setServiceRegistry(registry);
        handler.setRelationshipLoadingService(loadingService);
        handler.setThreadPoolTaskScheduler(scheduler);
        handler.setTimestampDAO(timestampDAO);
        handler.setLock(new ReentrantLock());
        handler.setCache(new HashMap<String, String>());
        handler.setRetryInterval(1);
        return handler;
    }

    @After
    public void removeSampleRowsAndTimestamp() throws Exception {
        // Signs in with the same privileges used for the store reads below, resets the store, then
        // deletes the timestamp rows straight through JDBC.
        signIn("PRIV_OVERRIDE_PERMISSIONS", "PRIV_OMR_UNRESTRICTED");
        loadingService.initializeRepository();
        new JdbcTemplate(dataSource).update("DELETE FROM rel_timestamp");
    }

    private void runOnScheduler(Runnable task) throws Exception {
        // get() waits for the task and rethrows its failure wrapped in ExecutionException, so a
        // failing task fails the test.
        scheduler.submit(task).get();
    }

    @Test
    public void theLoadTaskLoadsAllThenWhatChangedAndTheCleanTaskRemovesOrphans() throws Exception {
        // Cleans up first so this first load finds no timestamp and loads everything.
        removeSampleRowsAndTimestamp();
        RelationshipSchedulingHandler handler = handler(null);
        runOnScheduler(handler.new LoadRunnable());
        Date first = timestampDAO.getTimestamp(RelationshipSchedulingHandler.TASK_LOAD);
        assertNotNull(first);
        signIn("PRIV_OVERRIDE_PERMISSIONS", "PRIV_OMR_UNRESTRICTED");
        assertNotNull(store.getResource(JOB, "A5.J1/Job"));

        loadingService.initializeRepository();
        // Waiting over a second puts the change below on a later second than the first load's
        // timestamp.
        Thread.sleep(1100);
        metadata.setAttribute(metadata.get("A5.J2"), "Desc", "changed after the first load");
        runOnScheduler(handler.new LoadRunnable());
        assertTrue(timestampDAO.getTimestamp(RelationshipSchedulingHandler.TASK_LOAD).after(first));
        assertNotNull(store.getResource(JOB, "A5.J2/Job"));
        // A5.J1 was not modified after the first load, so the second load does not put it back
        // into the emptied store.
        assertNull("unchanged", store.getResource(JOB, "A5.J1/Job"));

        store.createResource("Deleted job", JOB, "A5.J9/Job");
        // A5.J9 is in the store but not in the metadata, so the clean task removes it while
        // keeping A5.J2.
        runOnScheduler(handler.new CleanRunnable());
        assertNull(store.getResource(JOB, "A5.J9/Job"));
        assertNotNull(store.getResource(JOB, "A5.J2/Job"));
    }

    @Test
    public void enabledTasksAreScheduledAtTheirStartTimeAndRecurrence() throws Exception {
        // A scheduler of its own, so its queue holds only what this handler schedules.
        ThreadPoolTaskScheduler local = new ThreadPoolTaskScheduler();
        local.initialize();
        try {
            RelationshipSchedulingHandler handler = handler(null);
            handler.setThreadPoolTaskScheduler(local);
            Properties settings = new Properties();
            settings.setProperty("relsvc.load.enabled", "true");
            settings.setProperty("relsvc.load.recurrence", "Custom");
            settings.setProperty("relsvc.load.frequency", "5");
            // The start is two hours from now, and HH:mm drops the seconds. With now at 10:30:40
            // the start is 12:30, a delay of about 119.3 minutes that getDelay truncates to 119,
            // hence the 118 to 120 window.
            settings.setProperty("relsvc.load.starttime", new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(2))));
            settings.setProperty("relsvc.clean.recurrence", "Custom");
            handler.initialize(new RegisteredService(settings));

            // Only the load is enabled; the clean task has a recurrence but no enabled setting, so
            // one task is queued.
            assertEquals("the clean task is off by default", 1, ((ScheduledThreadPoolExecutor) local.getScheduledExecutor()).getQueue().size());
            long delay = ((ScheduledFuture<?>) ((ScheduledThreadPoolExecutor) local.getScheduledExecutor()).getQueue().peek()).getDelay(TimeUnit.MINUTES);
            assertTrue(delay + " minutes", delay >= 118 && delay <= 120);
        }
        finally {
            local.shutdown();
        }
    }

    @Test
    public void aRegistryThatDoesNotAnswerLeavesSchedulingOff() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        final List<String> warnings = new ArrayList<String>();
        // Collects the rendered WARN messages the handler logs while the registry fails.
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                if (event.getLevel() == Level.WARN) {
                    warnings.add(event.getRenderedMessage());
                }
            }
            public void close() {
            }
            public boolean requiresLayout() {
                return false;
            }
        };
        Logger.getLogger(RelationshipSchedulingHandler.class).addAppender(appender);
        try {
            // This registry throws on every call and counts each call.
            handler(new ServiceRegistryInterface() {
                public RegisteredService getServiceByInterface(String serviceInterface) {
                    calls.incrementAndGet();
                    throw new IllegalStateException("no registry");
                }
            }).onApplicationEvent(null);
            // The warnings may come after onApplicationEvent returns, so poll for up to 100 × 50
            // ms = 5 s until two have arrived.
            for (int i = 0; i < 100 && warnings.size() < 2; i++) {
                Thread.sleep(50);
            }
        }
        finally {
            // Removed in finally so the appender stops collecting even if the test fails.
            Logger.getLogger(RelationshipSchedulingHandler.class).removeAppender(appender);
        }
        // The handler calls the registry 21 times, then logs these two warnings in this order.
        assertEquals(21, calls.get());
        assertEquals("[Unable to connect to the service registry.  Automatic relationship scanning is disabled., "
                     + "The configuration for the Relationship Service could not be found.]", warnings.toString());
    }

    @Test
    public void aTaskGivesUpWhenItHoldsTheLockAlreadyAndWaitsForAnotherTask() throws Exception {
        final RelationshipSchedulingHandler handler = handler(null);
        final ReentrantLock lock = new ReentrantLock();
        final Map<String, String> cache = new ConcurrentHashMap<String, String>();
        handler.setLock(lock);
        handler.setCache(cache);
        RelationshipSchedulingHandler.AbstractTask task = handler.new AbstractTask();
        // With the lock free, acquireLock takes it and records the task name as owner in the
        // cache.
        assertTrue(task.acquireLock(RelationshipSchedulingHandler.TASK_LOAD));
        assertEquals(RelationshipSchedulingHandler.TASK_LOAD, cache.get(RelationshipSchedulingHandler.LOCK_OWNER));
        // releaseLock both unlocks and removes the owner entry.
        task.releaseLock();
        assertFalse(lock.isLocked());
        assertTrue(cache.isEmpty());

        Thread holder = new Thread() {
            public void run() {
                // Another thread holds the lock as the load task for about 300 ms.
                handler.new AbstractTask().acquireLock(RelationshipSchedulingHandler.TASK_LOAD);
                try {
                    Thread.sleep(300);
                }
                catch (InterruptedException e) {
                }
                handler.new AbstractTask().releaseLock();
            }
        };
        holder.start();
        // The cache entry appears once the holder has the lock, so waiting on it avoids racing the
        // holder.
        while (cache.isEmpty()) {
            Thread.sleep(5);
        }
        // A request under the holder's own task name returns false while the holder has the lock.
        assertFalse("the same task", task.acquireLock("loadtask"));
        // A different task blocks until the holder releases, then takes the lock and records
        // itself as owner.
        assertTrue("waits for the load", task.acquireLock(RelationshipSchedulingHandler.TASK_CLEAN));
        assertEquals(RelationshipSchedulingHandler.TASK_CLEAN, cache.get(RelationshipSchedulingHandler.LOCK_OWNER));
        task.releaseLock();
        holder.join();

        // A timestamp DAO whose read fails, to check how the load task cleans up after an error.
        handler.setTimestampDAO(new TimestampDAO() {
            public Date getTimestamp(String identifier) {
                throw new IllegalStateException("no database");
            }
            public void updateTimestamp(String identifier, Date timestamp) {
            }
            public void insertTimestamp(String identifier, Date timestamp) {
            }
        });
        try {
            // The exception from reading the timestamp reaches the caller of run.
            handler.new LoadRunnable().run();
            fail();
        }
        catch (IllegalStateException expected) {
        }
        // The lock and the owner entry are released even though the load failed, so later tasks
        // are not blocked.
        assertFalse("released after a failed read of the timestamp", lock.isLocked());
        assertTrue(cache.isEmpty());
    }
}
