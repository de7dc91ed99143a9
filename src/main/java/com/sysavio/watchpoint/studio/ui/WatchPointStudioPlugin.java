/*
 * Starts the plug-in by registering a workbench listener, running the parent start, and then
 * initializing the shared JPA context; stopping only hands off to the parent.
 */
package com.sysavio.watchpoint.studio.ui;

import com.sysavio.watchpoint.studio.dataaccess.jpa.JPAContext;

import org.jbpm.gd.jpdl.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class WatchPointStudioPlugin extends Plugin {

    @Override
    public void start(BundleContext context) throws Exception {
        getWorkbench().addWorkbenchListener(new WPWorkbenchListener());
        super.start(context);
        // Runs only after the parent start has returned without throwing.
        JPAContext.getContext().initializeContext();

    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
    }



}
