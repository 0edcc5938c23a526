/*
 * Wraps the executor built by ThreadPoolTaskScheduler in Spring Security's
 * DelegatingSecurityContextScheduledExecutorService, so that each scheduled task runs with the
 * configured SecurityContext on its thread. setSecurityContext must be called before the scheduler
 * initializes, because createExecutor reads the field when it builds the executor.
 */
package com.ralnoro.svcs.content.relationship.dao.scheduling;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.security.concurrent.DelegatingSecurityContextScheduledExecutorService;
import org.springframework.security.core.context.SecurityContext;

/**
 * A task scheduler whose tasks run in the security context given, as the scheduler's threads have
 * none of their own.
 */
public class SecurityContextTaskScheduler extends ThreadPoolTaskScheduler {

    private static final long serialVersionUID = 1L;

    /**
     * Only createExecutor reads this, so setting it again later does not reach an executor that is
     * already built.
     */
    private SecurityContext securityContext;

    public void setSecurityContext(SecurityContext securityContext) {
        this.securityContext = securityContext;
    }

    @Override
    protected ScheduledExecutorService createExecutor(int poolSize, ThreadFactory threadFactory, RejectedExecutionHandler rejectedExecutionHandler) {
        return new DelegatingSecurityContextScheduledExecutorService(super.createExecutor(poolSize, threadFactory, rejectedExecutionHandler), securityContext);
    }
}
