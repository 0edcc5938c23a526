package com.ralnoro.svcs.content.relationship.dao.scheduling;

import com.ralnoro.svcs.common.client.ContentFilterCriteria;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.relationship.client.RelationshipException;
import com.ralnoro.svcs.content.relationship.client.loading.LoadReport;
import com.ralnoro.svcs.content.relationship.client.loading.RelationshipLoadingService;
import com.ralnoro.svcs.registry.client.RegisteredService;
import com.ralnoro.svcs.registry.client.ServiceRegistryInterface;

import java.net.ConnectException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.http.HttpStatus;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.web.client.HttpServerErrorException;

/**
 * Schedules the load and clean tasks once the Spring context is ready. The configuration is
 * fetched from the service registry on a background thread, so startup is not held up while the
 * registry is unavailable.
 */
public class RelationshipSchedulingHandler implements ApplicationListener<ContextRefreshedEvent>
{
   private static final Logger logger = Logger.getLogger(RelationshipSchedulingHandler.class);

   private static final String RELSERVICE_CLASSIDENTIFIER = "RelationshipContentService Platform";
   private static final int MAX_RETRY_ATTEMPTS = 20;
   private static final long DEFAULT_INTERVAL = TimeUnit.SECONDS.toMillis(60);

   static final String LOCK_OWNER = "LockOwner";
   static final String TASK_LOAD = "LoadTask";
   static final String TASK_CLEAN = "CleanTask";

   /**
    * Read once at class load, in seconds. The default of 300 is five minutes. It is parsed on
    * every lock attempt, and an unparseable value means the waiting attempt is skipped.
    */
   static final String LOCK_WAIT_TIME = System.getProperty("sas.svcs.content.relationship.lockWait", "300");

   private Lock lock;
   private Map<String,String> cache;
   private TimestampDAO timestampDAO;
   private ThreadPoolTaskScheduler scheduler;
   private ServiceRegistryInterface registry;
   private RelationshipLoadingService relationshipLoadingService;
   private long interval = DEFAULT_INTERVAL;
   private boolean contextRefreshedEventCalled = false;

   /**
    * Called by Spring to set the object used by this class to connect to the
    * Service Registry.  This class is responsible for retrieving the 
    * configuration settings from the Relationship SAS Content Service.
    * 
    * @param registry the service registry
    */
   public void setServiceRegistry(ServiceRegistryInterface registry)
   {
      this.registry = registry;
   }

   /**
    * Called by Spring to set the object used by this class to perform load
    * and clean operations.  
    * 
    * @param relationshipLoadingService the service to perform automated loading
    */
   public void setRelationshipLoadingService(RelationshipLoadingService relationshipLoadingService)
   {
      this.relationshipLoadingService = relationshipLoadingService;
   }

   /**
    * Called by Spring to set the scheduler used by this class.  This scheduler
    * is used to setup individual tasks based on the configuration settings
    * provided when the class is initialized.
    * 
    * @param scheduler
    */
   public void setThreadPoolTaskScheduler(ThreadPoolTaskScheduler scheduler)
   {
      this.scheduler = scheduler;
   }

   /**
    * Called by Spring to provide a cache that will be used by this class to
    * signal or acquire a lock.
    * 
    * @param cache
    */
   public void setCache(Map<String,String> cache)
   {
      this.cache = cache;
   }

   /**
    * Called by Spring to provide the DAO that will be used by this class to
    * set and update the timestamp for the last load processed.
    * 
    * @param timestampDAO
    */
   public void setTimestampDAO(TimestampDAO timestampDAO)
   {
      this.timestampDAO = timestampDAO;
   }

   /**
    * Called by Spring to provide a shared lock that will be used to coordinate
    * access with other Relationship SAS Content Service instances.
    * 
    * @param lock
    */
   public void setLock(Lock lock)
   {
      this.lock = lock;
   }

   /**
    * Called by Spring to define the amount of time, in milliseconds, between
    * attempts to retrieve the service registry configuration settings.
    * 
    * @param interval the poll interval, in milliseconds
    */
   public void setRetryInterval(long interval)
   {
      this.interval = interval;
   }

   /* (non-Javadoc)
    * @see org.springframework.context.ApplicationListener#onApplicationEvent(org.springframework.context.ApplicationEvent)
    */
   @Override
   public void onApplicationEvent(ContextRefreshedEvent event)
   {
      // A context refresh can fire several times. This flag makes sure the tasks are scheduled
      // only once per handler.
      if (!contextRefreshedEventCalled)
      {
         logger.debug("Initializing RelationshipSchedulingHandler");

         // Prevent restart of loading and cleanup tasks when refreshing other Spring Contexts
         contextRefreshedEventCalled = true;

         // define a thread to retrieve the configuration
         // retrying for a fixed interval until we exceed the MAX_RETRY_ATTEMPTS

         Thread t = new Thread(new Runnable()
         {
            @Override
            public void run()
            {
               RegisteredService service = null;
               int retryCount = 0;
               boolean loaded = false;

               while (!loaded)
               {
                  try
                  {
                     // Attempts run while retryCount is 0..20, which is 21 tries. Each failure
                     // sleeps one interval, so with the 60-second default the handler gives up
                     // after about 21 minutes.
                     if (retryCount <= MAX_RETRY_ATTEMPTS)
                     {
                        if (logger.isTraceEnabled())
                        {
                           logger.trace("Attempting to access service registry");
                        }

                        service = registry.getServiceByInterface(RELSERVICE_CLASSIDENTIFIER);
                        loaded = true;
                     }
                     else
                     {
                        logger.warn("Unable to connect to the service registry.  " + 
                                    "Automatic relationship scanning is disabled.");
                        // Breaking out leaves the service null, so initialize only logs a warning
                        // and schedules nothing.
                        break;
                     }
                  }
                  catch (Exception e)
                  {
                     // if the service isn't ready yet, then we can get a server error
                     if (e instanceof HttpServerErrorException &&
                         ((HttpServerErrorException)e).getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE)
                     {
                        if (logger.isTraceEnabled())
                        {
                           logger.trace("Service is temporarily unavailable.  Trying again in " + 
                                        TimeUnit.MILLISECONDS.toSeconds(interval) + " seconds.");
                        }
                     }
                     // if the service isn't ready yet inside of a shared container (the SASLogon context is still loading),
                     // then we can get a connect exception
                     else if (e instanceof ConnectException)
                     {
                        if (logger.isTraceEnabled())
                        {
                           logger.trace("Service is temporarily unavailable - SASLogon hasn't finished loading.  Trying again in " + 
                                        TimeUnit.MILLISECONDS.toSeconds(interval) + " seconds.");
                        }
                     }
                     else
                     {
                        // Every failure type is retried the same way; only the log level differs.
                        logger.debug("Unable to load the service registry.", e);                        
                     }

                     try
                     {
                        // wait before trying again
                        retryCount++;
                        Thread.sleep(interval);
                     }
                     catch (InterruptedException ie)
                     {
                        logger.error("An error occurred while waiting to reload the service registry.", e);
                        // An interrupt also ends retries, with the service still null.
                        break;
                     }
                  }
               }

               // Runs on this background thread, not the event thread.
               initialize(service);
            }
         });

         // daemonize the thread so it doesn't block JVM shutdown
         t.setDaemon(true);
         t.start();
      }
   }

   /**
    * Each task is checked and scheduled independently, so one task can run while the other is
    * disabled.
    */
   void initialize(RegisteredService service)
   {
      logger.info("Initializing relationship service scheduled tasks.");

      if (service == null)
      {
         logger.warn("The configuration for the Relationship Service could not be found.");
         return;
      }

      Properties props = service.getProperties();
      if (props == null)
      {
         logger.warn("Unable to find the configuration properties for the RelationshipService");
         return;
      }

      // try to schedule the load task based on the settings in props

      TaskSettings loadSettings = new LoadTaskSettings(props);
      if (loadSettings.isEnabled())
      {
         logger.info("Scheduling loading task based on configuration settings...");

         Runnable runnable = new LoadRunnable();
         scheduleTask(runnable, loadSettings);
      }
      else
      {
         logger.info("Load task has been disabled");
      }

      // try to schedule the clean task based on the settings in props

      TaskSettings cleanSettings = new CleanTaskSettings(props);
      if (cleanSettings.isEnabled())
      {
         logger.info("Scheduling cleaning task based on configuration settings...");

         Runnable runnable = new CleanRunnable();
         scheduleTask(runnable, cleanSettings);
      }
      else
      {
         logger.info("Clean task has been disabled");
      }

      logger.info("Initialization complete");
   }

   private void scheduleTask(Runnable task, TaskSettings settings)
   {
      Date startTime = settings.getStartTime();
      TaskSettings.Recurrence recurrence = settings.getRecurrence();
      // DAILY and WEEKLY build the same cron expression. They differ only through the configured
      // days. A recurrence without a case schedules nothing.
      switch(recurrence)
      {
         case HOURLY:
         {
            // schedule fixed time interval to run every hour
            scheduler.scheduleAtFixedRate(task, startTime, 3600000L);
            logger.info("Scheduled at an hourly rate with start time of " + SchedulingUtil.getFormattedTime(startTime));
            break;
         }
         case DAILY:
         {
            String cronExpression = SchedulingUtil.getCronExpression(startTime, settings.getDaysOfWeek(), settings.isWeekdaysOnly());

            scheduler.schedule(task, new CronTrigger(cronExpression));
            logger.info("Scheduled at a daily rate with cron expression of: " + cronExpression);
            break;
         }
         case WEEKLY:
         {
            String cronExpression = SchedulingUtil.getCronExpression(startTime, settings.getDaysOfWeek(), settings.isWeekdaysOnly());

            scheduler.schedule(task, new CronTrigger(cronExpression));
            logger.info("Scheduled at a weekly rate with cron expression of: " + cronExpression);
            break;
         }
         case CUSTOM:
         {
            // schedule fixed time interval at specified rate
            int frequency = settings.getCustomFrequency();
            if (frequency > 0)
            {
               // The frequency is in minutes. Example: 60 gives 3,600,000 ms and 1440 gives
               // 86,400,000 ms.
               scheduler.scheduleAtFixedRate(task, startTime, frequency * 60 * 1000L);
               logger.info("Scheduled at a custom rate with start time of " + SchedulingUtil.getFormattedTime(startTime) + " and a frequency of " + frequency + " minutes");
            }
            break;
         }
         default:
            break;
      }
   }

   class LoadRunnable extends AbstractTask implements Runnable
   {
      @Override
      public void run()
      {
         boolean acquired = acquireLock(TASK_LOAD);
         if (!acquired)
         {
            // if we can't acquire the lock, just wait until next run
            return;
         }

         if (logger.isDebugEnabled())
            logger.debug("Polling for updated content relationships...");

         try
         {
            // Captured before the load starts, so changes made while loading fall after the stored
            // timestamp and are picked up by the next run.
            Date acquiredDate = new Date();
            Date lastRunDate = getTimestamp();

            boolean loadAll = false;
            // A null timestamp means no run has completed successfully, which triggers a full load.
            if (lastRunDate == null)
            {
               // indicate that all relationships should be scanned and loaded
               loadAll = true;
            }

            long start = System.currentTimeMillis();
            LoadReport report;
            if (loadAll)
            {
               if (logger.isTraceEnabled())
                  logger.trace("Loading all relationships");

               // if a timestamp was not stored, then we must have never run before
               report = relationshipLoadingService.loadAllRelationships();
            }
            else
            {
               if (logger.isTraceEnabled())
                  logger.trace("Loading updates since: " + lastRunDate);

               ContentFilterCriteria filter = new ContentFilterCriteria();
               filter.setSince(lastRunDate);
               filter.setUseModifiedDate(true);

               report = relationshipLoadingService.loadRelationships(filter);
            }

            long end = System.currentTimeMillis();
            if (logger.isDebugEnabled())
               logger.debug("Loaded " + report.getTotalRelationshipCount() + " relationships " +
                            "for " + report.getSubjectCount() + " subjects in " + (end - start) / 1000.0 + " seconds.");

            // The timestamp advances only after a successful load.
            updateTimestamp(lastRunDate, acquiredDate);
         }
         catch (RelationshipException e)
         {            
            // any exception is treated as fatal
            // note we are not even trying to update the timestamp
            // if we don't, it will be retried next time
            logger.warn("An error occurred attempting to load content relationships", e);
            // The finally block still releases the lock on this return, and on any unchecked
            // exception as well.
            return;
         }
         finally
         {
            if (logger.isDebugEnabled())
               logger.debug("Finished processing updates");

            // Reached only after acquireLock returned true, so unlock is called only by the thread
            // holding the lock.
            releaseLock();
         }
      }

      private Date getTimestamp()
      {
         return timestampDAO.getTimestamp(TASK_LOAD);
      }

      private void updateTimestamp(Date originalTimestamp, Date newTimestamp)
      {
         if (originalTimestamp == null)
         {
            // The first successful run inserts the row, and later runs update it.
            timestampDAO.insertTimestamp(TASK_LOAD, newTimestamp);
         }
         else
         {
            timestampDAO.updateTimestamp(TASK_LOAD, newTimestamp);
         }
      }
   }

   class CleanRunnable extends AbstractTask implements Runnable
   {
      @Override
      public void run()
      {
         boolean acquired = acquireLock(TASK_CLEAN);
         if (!acquired)
         {
            // if we can't acquire the lock, just wait until next run
            return;
         }

         if (logger.isDebugEnabled())
            logger.debug("Removing orphaned resources and relationships...");

         try
         {
            long start = System.currentTimeMillis();
            List<ObjectIdentity> identities = relationshipLoadingService.removeOrphanedResources();
            long end = System.currentTimeMillis();
            if (logger.isDebugEnabled())
               logger.debug("Removed " + identities.size() + " resources in " +  (end - start) / 1000.0 + " seconds.");
         }
         catch (RelationshipException e)
         {            
            // any exception is treated as fatal
            logger.warn("An error occurred attempting to remove orphaned resources", e);
            return;
         }
         finally
         {
            releaseLock();
         }
      }
   }

   class AbstractTask
   {
      /**
       * First tries without waiting. If the lock is held and the recorded owner is this same task,
       * it gives up at once instead of queueing behind itself. Otherwise it waits up to
       * LOCK_WAIT_TIME seconds. The owner is compared without regard to letter case.
       */
      boolean acquireLock(String owner)
      {
         boolean acquired = lock.tryLock();

         // if not acquired, we can check for the new owner
         // maybe they aren't done cleaning up
         if (!acquired)
         {
            // need to check the cache for an owner
            String lockOwner = cache.get(LOCK_OWNER);

            // if we weren't acquired, and we aren't already given the lock
            if (!owner.equalsIgnoreCase(lockOwner))
            {
               try
               {
                  long waitTime = Long.parseLong(LOCK_WAIT_TIME);

                  // wait a bounded time for the lock rather than blocking indefinitely
                  acquired = lock.tryLock(waitTime, TimeUnit.SECONDS);
               }
               catch (NumberFormatException e)
               {
                  logger.debug("Invalid wait time: " + LOCK_WAIT_TIME);
               }
               catch (InterruptedException e)
               {
                  // An interrupt leaves the lock not acquired, and the run is skipped.
                  logger.debug("Error waiting for lock", e);
               }               
            }
         }

         if (acquired)
         {
            // if we acquired, indicate who the owner is
            cache.put(LOCK_OWNER, owner);
         }

         return acquired;
      }

      void releaseLock()
      {
         // The owner is cleared before unlocking. If the order were reversed, another holder could
         // record itself in between and have its entry removed here.
         cache.remove(LOCK_OWNER);
         lock.unlock();
      }
   }
}
