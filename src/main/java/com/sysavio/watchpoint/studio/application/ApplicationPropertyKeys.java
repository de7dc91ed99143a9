/*
 * Defines fixed string key constants. The class is final and its only constructor is private, so
 * it is never instantiated and only serves as a holder for static references to these keys.
 */
package com.sysavio.watchpoint.studio.application;

public final class ApplicationPropertyKeys {
    
    public static final String DEPLOYMENT_KEY = "DeploymentKey";
    public static final String WORKFLOW_SYSTEM_ID = "WFS.ResourceType.SystemId";
    public static final String HUMAN_SYSTEM_ID = "Human.ResourceType.SystemId";
    public static final String MANUAL_TASK_HANDLER = "ManualTask.Handler";
    public static final String AUTO_TASK_OUTGOINGHANDLER = "AutoTask.OutgoingHandler";
    public static final String AUTO_TASK_INCOMINGHANDLER = "AutoTask.IncomingHandler";
    public static final String AUTO_TASK_ATTACHMENTHANDLER = "AutoTask.AttachmentHandler";

    private ApplicationPropertyKeys() { }
}
