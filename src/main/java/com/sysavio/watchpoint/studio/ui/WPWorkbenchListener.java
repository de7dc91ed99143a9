package com.sysavio.watchpoint.studio.ui;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;

/**
 *  Workbench Listener to aide in shutting down the WatchPoint Diagram Designer.
 *
 */
public class WPWorkbenchListener implements IWorkbenchListener {

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.IWorkbenchListener#postShutdown(org.eclipse.ui.IWorkbench)
     */
    public void postShutdown(IWorkbench workbench) {

    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.IWorkbenchListener#preShutdown(org.eclipse.ui.IWorkbench,
     *      boolean)
     */
    public boolean preShutdown(IWorkbench workbench, boolean forced) {
        // Always returns true, so this listener never vetoes a workbench shutdown, forced or not.
        return true;
    }

}
