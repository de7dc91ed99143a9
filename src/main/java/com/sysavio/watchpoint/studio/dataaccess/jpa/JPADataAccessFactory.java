package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;
import com.sysavio.watchpoint.studio.dataaccess.DataAccessFactory;
import com.sysavio.watchpoint.studio.dataaccess.DataAccessInterface;
import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;
import com.sysavio.watchpoint.studio.dataaccess.MessageDAI;
import com.sysavio.watchpoint.studio.dataaccess.NodeDefinitionDTODAI;
import com.sysavio.watchpoint.studio.dataaccess.ProtectionKeyDAI;
import com.sysavio.watchpoint.studio.dataaccess.ResourceGroupDAI;
import com.sysavio.watchpoint.studio.dataaccess.ResourceTypeDAI;
import com.sysavio.watchpoint.studio.dataaccess.StudioLockDAI;
import com.sysavio.watchpoint.studio.dataaccess.WorkflowTemplateDTODAI;
import com.sysavio.watchpoint.studio.dto.IPersistable;

import java.io.Serializable;

/**
 * Provides access using the JPA specification for persistence objects.  This factory is used to 
 * provide concrete DataAccessFactory for JPA persistence objects.
 */
public class JPADataAccessFactory extends DataAccessFactory
{
    /**
     * Default constructor for JPA DataAccessFactory objects.
     */
    public JPADataAccessFactory()
    {
    }

    /**
     * Creates a new JPA Data Access object for accessing a particular object via the IPersistable.
     * 
     * @param entity a valid instance of the IPersistable object.
     * @param DO is the IPersistable object type.
     * @param DOK is the IPersistable primary key object type.
     * @return a valid Data Access object.
     */
    @Override
    public <DO extends IPersistable, DOK extends Serializable> DataAccessInterface<DO,DOK> 
    createDataAccessObject ( final DO entity, final IPersistenceContext context )
    {
        // Uses the runtime class, so a subclass resolves to a DAO named after the subclass's
        // simple name. entity must not be null.
        return createDataAccessObject( (Class<DO>)entity.getClass(), context );
    }

    /**
     * Creates a new JPA Data Access object for accessing a particular object.
     * 
     * @param entityClass identifies the particular object class.
     * @param DO is the IPersistable object type.
     * @param DOK is the IPersistable primary key object type.
     * @return a valid Data Access object.
     */
    @Override
    public <DO extends IPersistable, DOK extends Serializable> DataAccessInterface<DO,DOK> 
    createDataAccessObject ( final Class<DO> entityClass, final IPersistenceContext context )
    {
        // The data access class is named after the entity's simple class name with a
        // "PDAO" suffix and lives in the package of this factory.
        String entityClassName = entityClass.getName();
        // Declared outside the try so the catch can report which class it tried to load.
        String dataAccessClassName = null;
        
        try {
            // Only extract the simple name of the class after getting the instance.
            String className = entityClass.getSimpleName();
            // Only take the package name of the data access factory which will be used to build the
            // complete class name of the entity data access object.
            String packageName = this.getClass().getPackage().getName();
            // Example: entity class Message, with this factory in
            // com.sysavio.watchpoint.studio.dataaccess.jpa, gives
            // com.sysavio.watchpoint.studio.dataaccess.jpa.MessagePDAO. getConstructor matches
            // the context's exact runtime class. The DAO therefore needs a public constructor
            // declared with exactly that parameter type; a supertype parameter will not match.
            dataAccessClassName = packageName + "." + className + "PDAO";

            // Instantiate the data access class using a constructor taking the context's class.
            return (DataAccessInterface <DO,DOK>) 
                    Class.forName( dataAccessClassName ).getConstructor( context.getClass() ).newInstance( context );
        } 
        catch( Exception e ) {
            // Every reflective failure is wrapped: class not found, no matching constructor, or a
            // constructor that throws. The message names both the entity and the DAO class.
            String message = "Failed to instantiate JPA Data Access Object: " + dataAccessClassName +
                    " for entity class: " + entityClassName;
            throw new StudioRuntimeException( message, e );
        }
    }

    /**
     * Gets the particular Resource Type Data Access object associated 
     * with this factory.
     * 
     * @param context the IPersistenceContext to be used by the data access
     * object.
     * @return the ResourceTypeDAI data access object.
     */
    @Override
    public ResourceTypeDAI getResourceTypeDAO( final IPersistenceContext context )
    {
        // The cast throws ClassCastException unless the context is a JPAPersistenceContext. The
        // same rule holds for every getter below.
        return new ResourceTypePDAO( (JPAPersistenceContext) context );
    }

    /**
     * Gets the particular Message Data Access object associated with this 
     * factory.
     * 
     * @param context the IPersistenceContext to be used by the data access
     * object.
     * @return the MessageDAI data access object.
     */
    @Override
    public MessageDAI getMessageDAO( final IPersistenceContext context )
    {
        return new MessagePDAO( (JPAPersistenceContext) context );
    }

    /**
     * Gets the particular Resource Group Data Access object associated 
     * with this factory.
     * 
     * @param context the IPersistenceContext to be used by the data access
     * object.
     * @return the ResourceGroupDAI data access object.
     */
    @Override
    public ResourceGroupDAI getResourceGroupDAO( final IPersistenceContext context )
    {
        return new ResourceGroupPDAO( (JPAPersistenceContext) context );
    }

    /**
     * Gets the particular Protection Key Data Access object associated 
     * with this factory.
     * 
     * @param context the IPersistenceContext to be used by the data access
     * object.
     * @return the ProtectionKeyDAI data access object.
     */
    @Override
    public ProtectionKeyDAI getProtectionKeyDAO( final IPersistenceContext context )
    {
        return new ProtectionKeyPDAO( (JPAPersistenceContext) context );
    }

    /**
     * Gets the particular Node Definition Data Access object associated 
     * with this factory.
     * 
     * @param context the IPersistenceContext to be used by the data access
     * object.
     * @return the NodeDefinitionDTO Data Access object.
     */
    @Override
    public NodeDefinitionDTODAI getNodeDefinitionDTODAO( final IPersistenceContext context )
    {
        return new NodeDefinitionDTOPDAO( (JPAPersistenceContext) context );
    }
    
    /**
     * Gets the WorkflowTemplateDTO Data Access object bound to the given context.
     */
    @Override
    public WorkflowTemplateDTODAI getWorkflowTemplateDTODAO( final IPersistenceContext context )
    {
        return new WorkflowTemplateDTOPDAO( (JPAPersistenceContext) context );
    }

    /**
     * Gets the StudioLock Data Access object bound to the given context.
     */
    @Override
    public StudioLockDAI getStudioLockDAO( IPersistenceContext context ) {
        return new StudioLockPDAO( (JPAPersistenceContext) context );
    }
}
