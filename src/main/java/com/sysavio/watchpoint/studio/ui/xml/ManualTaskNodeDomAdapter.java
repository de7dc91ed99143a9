/*
 * A task-node adapter that adds nothing to AbstractTaskNodeDomAdapter's handling.
 */
package com.sysavio.watchpoint.studio.ui.xml;

public class ManualTaskNodeDomAdapter extends AbstractTaskNodeDomAdapter
{

}
