package com.sysavio.watchpoint.studio.dataaccess;

import com.sysavio.watchpoint.studio.dto.IPersistable;
import com.sysavio.watchpoint.studio.util.ClassLoaderUtil;

import java.io.Serializable;

/**
 * Provides access to persistence data access objects for retrieving and maintaining objects.
 * This class is a Factory for creating concrete DataAccessFactory instances specific to a
 * persistence implementation such as JPA.  This class also provides the necessary methods for
 * creating the specific data access objects based on the type of objects accessed.
 */
public abstract class DataAccessFactory
{
    /** The definition of the default data access factory name. */
    private static final String DEFAULT_FACTORY = 
        "com.sysavio.watchpoint.studio.dataaccess.jpa.JPADataAccessFactory";

    /**
     * The default constructor of the DataAccessFactory class. 
     */
    protected DataAccessFactory()
    {
    }

    /**
     * Creates a new DataAccessFactory object which can be used to get the particular 
     * data access object needed to manipulate a particular object.
     * 
     * @return a new DataAccessFactory.
     */
    public static DataAccessFactory createFactory()
    {
        // Resolved from a string, so this class has no compile-time link to the JPA package.
        // Renaming or moving JPADataAccessFactory means changing DEFAULT_FACTORY too; the compiler
        // will not catch a mismatch. The named class must be a DataAccessFactory, since that is
        // the type requested here.
        return ClassLoaderUtil.createFactoryInstance( DEFAULT_FACTORY, DataAccessFactory.class );
    }

    /**
     * Creates a new Data Access object for accessing a particular object.
     * 
     * @param object a valid instance of the IPersistable object.
     * @param DO is the IPersistable object type.
     * @param DOK is the IPersistable primary key object type.
     * @return a valid Data Access object.
     */
    public abstract <DO extends IPersistable, DOK extends Serializable> DataAccessInterface<DO,DOK> createDataAccessObject ( DO object, IPersistenceContext context );

    /**
     * Creates a new Data Access object for accessing a particular object.
     * 
     * @param objectClass identifies the particular object class.
     * @param DO is the IPersistable object type.
     * @param DOK is the IPersistable primary key object type.
     * @return a valid Data Access object.
     */
    public abstract <DO extends IPersistable, DOK extends Serializable> DataAccessInterface<DO,? extends DOK> createDataAccessObject ( Class<DO> objectClass, IPersistenceContext context );

    /**
     * Gets the particular Resource Type Data Access object associated 
     * with this factory.
     * 
     * @param context the IPersistenceContext to be used by the data access
     * object.
     * @return the ResourceTypeDAI data access object.
     */
    public abstract ResourceTypeDAI getResourceTypeDAO( IPersistenceContext context );

    /**
     * Gets the particular Message Data Access object associated with this 
     * factory.
     * 
     * @param context the IPersistenceContext to be used by the data access
     * object.
     * @return the MessageDAI data access object.
     */
    public abstract MessageDAI getMessageDAO( IPersistenceContext context );

    /**
     * Gets the particular Resource Group Data Access object associated 
     * with this factory.
     * 
     * @param context the IPersistenceContext to be used by the data access
     * object.
     * @return the ResourceGroupDAI data access object.
     */
    public abstract ResourceGroupDAI getResourceGroupDAO( IPersistenceContext context );

    /**
     * Gets the particular Protection Key Data Access object associated 
     * with this factory.
     * 
     * @param context the IPersistenceContext to be used by the data access
     * object.
     * @return the ProtectionKeyDAI data access object.
     */
    public abstract ProtectionKeyDAI getProtectionKeyDAO( IPersistenceContext context );

    /**
     * Gets the particular Node Definition Data Access object associated 
     * with this factory.
     * 
     * @param context the IPersistenceContext to be used by the data access
     * object.
     * @return the NodeDefinitionDTODAI data access object.
     */
    public abstract NodeDefinitionDTODAI getNodeDefinitionDTODAO( IPersistenceContext context );

    /**
     * Gets the particular WorkflowTemplateDTO Data Access object associated 
     * with this factory.
     * 
     * @param context the IPersistenceContext to be used by the data access
     * object.
     * @return the WorkflowTemplateDTODAI data access object.
     */
    public abstract WorkflowTemplateDTODAI getWorkflowTemplateDTODAO( IPersistenceContext context );
    
    /**
     * Gets the StudioLock Data Access object associated with this factory. Like the other getters,
     * it is bound to the given context, so work done through it joins that context's transaction.
     */
    public abstract StudioLockDAI getStudioLockDAO( IPersistenceContext context );

}
