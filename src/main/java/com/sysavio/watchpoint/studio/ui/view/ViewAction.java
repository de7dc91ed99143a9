package com.sysavio.watchpoint.studio.ui.view;

import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.part.ViewPart;

/**
 * <p>Encapsulates, in pattern-based fashion, the notion of "an action that is 
 * performed against a ViewPart." By using this class, simply extend 
 * ViewAction and override its {@link #performAction()} method. 
 *
 * <p>This class also implements the ability to respond to events in addition to 
 * the {@link #run} event. To use {@link #runWithEvent(Event)}, simply override its
 * concrete implementation, {@link #performActionForEvent(Event)}.
 * 
 * <p>Actions that subclass this class do not need directly reference a View, 
 * since this abstract class will do so.
 *
 */
public abstract class ViewAction extends Action {
    /** The View against which this action will be performed */
    protected ViewPart viewPart;
    
    
    /**
     * Constructor.
     * 
     * @see super
     */
    public ViewAction(ViewPart viewPart){
        this.viewPart = viewPart;
    }
    
    /**
     * Constructor.
     * 
     * @see super
     */
    public ViewAction(ViewPart viewPart, final String text){
        // The text, image and style arguments are handed to Action unchanged. The view is stored
        // after the super call in every constructor.
        super(text);
        this.viewPart=viewPart;
    }
    
    /**
     * Constructor.
     * 
     * @see super
     */
    public ViewAction(ViewPart viewPart, final String text, final ImageDescriptor image){
        super(text, image);
        this.viewPart=viewPart;
    }

    /**
     * Constructor.
     * 
     * @see super
     */
    public ViewAction(ViewPart viewPart, final String text, final int style){
        super(text, style);
        this.viewPart=viewPart;
    }

    /**
     * {@inheritDoc}
     */
    public final void run(){
        // run is final, so subclasses cannot bypass this wrapper. Any Exception from performAction
        // goes to handleActionError instead of propagating to the caller that ran the action.
        try {
            performAction();
        } catch (Exception e) {
            handleActionError(e);
        }
    };
    
    /**
     * {@inheritDoc}
     */
    public final void runWithEvent(Event event){
        // This gives the same guarantee for event-driven invocation. An Exception from
        // performActionForEvent is routed to handleActionError.
        try {
            performActionForEvent(event);
        } catch (Exception e) {
            handleActionError(e);
        }
    };
    
    /**
     * <p>Override this method to implement your action's logic.
     * 
     * <p>Note that the {@link #run} and {@link #runWithEvent} methods are 
     * both final.  These methods catch any Exceptions and pass them to 
     * an internal method for handling. 
     */
    protected void performAction() {};
    
    /**
     * <p>Override this method to implement your action's logic.
     * 
     * <p>Note that the {@link #run} and {@link #runWithEvent} methods are 
     * both final.  These methods catch any Exceptions and pass them to 
     * an internal method for handling. 
     */
    protected void performActionForEvent(Event event){
        // By default the event is ignored and the plain action runs. A subclass that overrides
        // only performAction therefore serves both run and runWithEvent.
        performAction();
    }
    
    /**
     * Handles any Exceptions thrown as a result of executing 
     * {@link #performAction} or {@link #performActionForEvent}.  
     */
    protected void handleActionError(Exception e){
        // Every failure is shown under the title "Error". Subclasses override this method to
        // change how errors are reported.
        Utility.reportError("Error", e);
    }

}
