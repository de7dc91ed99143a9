package com.sysavio.watchpoint.studio.service.impl;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;
import com.sysavio.watchpoint.studio.dataaccess.DataAccessFactory;
import com.sysavio.watchpoint.studio.dataaccess.DataAccessInterface;
import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;
import com.sysavio.watchpoint.studio.dataaccess.PersistenceContextFactory;
import com.sysavio.watchpoint.studio.dto.IPersistable;
import com.sysavio.watchpoint.studio.service.IService;
import com.sysavio.watchpoint.studio.service.ServiceErrorCode;
import com.sysavio.watchpoint.studio.service.ServiceException;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

@SuppressWarnings("rawtypes")
public abstract class ServiceImpl implements IService
  {
    private static final Logger logger = Logger.getLogger(ServiceImpl.class);
    private static final String PERSISTENCE_OPERATION_NAME = "performOperation";

    protected PersistenceContextFactory pcFactory;
    protected DataAccessFactory daFactory;

    protected ServiceImpl()
      {
        super();
        this.daFactory = DataAccessFactory.createFactory();
        this.pcFactory = PersistenceContextFactory.createFactory();
      }

    /**
     * Creates and initializes a new IPersistenceContext.
     * 
     * @return Persistence Context.
     */
    protected IPersistenceContext createPersistenceContext()
      {
        IPersistenceContext context = pcFactory.createPersistenceContext();
        // Callers receive a context that is already initialized. performOperation later closes it
        // in its finally block.
        context.initialize();
        return context;
      }

    /**
     * Create a DataAccessObject for the specified IPersistable instance.
     * 
     * @param persistable An IPersistable instance.
     * @param context A Persistence Context to use with the created DAO.
     * @return DA object.
     */
    @SuppressWarnings("unchecked")
    protected DataAccessInterface<? extends IPersistable, ? extends Serializable> createDAO(IPersistable persistable,
      IPersistenceContext context)
      {
        return daFactory.createDataAccessObject(persistable, context);
      }

    /**
     * Closes the specified Persistence Context and logs any thrown exceptions.
     * 
     * @param context A Persistence Context to close.
     */
    protected void closePersistenceContext(IPersistenceContext context)
      {
        // Failures are only logged, because this runs in a finally block. A thrown exception there
        // would hide the operation's result or its original exception.
        try
          {
            context.close();
          }
        catch (Exception e)
          {
            String message = new StringBuilder("Failed to close the Persistence Context: ")
              .append(e.getLocalizedMessage()).toString();
            logger.error(message, e);
          }
      }

    /**
     * Begins a DB transaction for the specified IPersistenceContext instance.
     * 
     * @param context A Persistence Context for transaction.
     */
    protected void beginTransaction(IPersistenceContext context)
      {
        context.beginTransaction();
      }

    /**
     * Commits a DB transaction for the specified IPersistenceContext instance.
     * 
     * @param context A Persistence Context for transaction.
     */
    protected void commitTransaction(IPersistenceContext context)
      {
        context.commitTransaction();
      }

    /**
     * Rolls back a DB transaction for the specified IPersistenceContext instance.
     * 
     * @param context A Persistence Context for transaction.
     */
    protected void rollbackTransaction(IPersistenceContext context)
      {
        // Failures here are only logged, so they cannot replace the exception that triggered the
        // rollback.
        try
          {
            context.rollbackTransaction();
          }
        catch (Exception e)
          {
            String message = new StringBuilder("Failed when rolling back the current transaction: ")
              .append(e.getLocalizedMessage()).toString();
            logger.error(message, e);
          }
      }

    /**
     * Performs invocation of the corresponding operation.
     * 
     * @param parametersTypes Types of parameters of the operation method.
     * @param parametersValues Values of parameters of the operation method.
     * @return Result of the operation method invocation.
     */
    protected <T> T performOperation(Class<?>[] parametersTypes, Object... parametersValues)
      {
        // STEP 0: Initialize various regular arrays.
        Method method = findMethodToInvoke(parametersTypes, parametersValues);
        // A null varargs array is treated as no arguments.
        int parametersLength = (parametersValues != null) ? parametersValues.length : 0;
        // One extra slot for the context. For example, two values give an array of length 3, and
        // index 2 holds the context.
        Object[] parameters = new Object[parametersLength + 1];
        for (int i = 0; i < parametersLength; i++)
          {
            parameters[i] = parametersValues[i];
          }
        // STEP 1: Prepare the PersistenceContext instance for the operation.
        IPersistenceContext context = createPersistenceContext();
        parameters[parameters.length - 1] = context;
        // A failure in beginTransaction, the invocation or commitTransaction all land in the catch
        // and lead to a rollback.
        try
          {
            // STEP 2: Begin the DB transaction for the operation.
            beginTransaction(context);
            // STEP 3: Invoke the operation method via Reflection and get its result.
            Object result = method.invoke(this, (Object[]) parameters);
            // STEP 4: Commit the operation.
            commitTransaction(context);
            return (T) result;
          }
        catch (Exception e)
          {
            String methodName = new StringBuilder(this.getClass().getName()).append(".").append(method.getName())
              .append("().").toString();
            String message = new StringBuilder("Failed to perform operation: ").append(methodName).toString();
            logger.error(message, e);
            // STEP 5: Rollback the operation if something went wrong.
            rollbackTransaction(context);
            // STEP 6: Remap exception
            throw generateException(method.getName(), e);
          }
        finally
          {
            // STEP 7: Close the PersistenceContext instance for the operation.
            closePersistenceContext(context);
          }
      }

    /**
     * Resolves the operation method from the caller of performOperation on the call stack, with an
     * IPersistenceContext appended to its parameter types.
     */
    private Method findMethodToInvoke(Class<?>[] parametersTypes, Object... parametersValues)
      {
        String targetMethodName = null;
        try
          {
            String className = ServiceImpl.class.getName();
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            int index = -1;
            for (int i = 0; i < stack.length; i++)
              {
                String current = stack[i].getClassName();
                String method = stack[i].getMethodName();
                if (className.equals(current) && PERSISTENCE_OPERATION_NAME.equals(method))
                  {
                    // The frame after performOperation is its direct caller, so the operation
                    // method must have the same name as the method that called performOperation.
                    // If no such frame is found, index stays -1, the lookup throws, and the catch
                    // below rethrows it as a StudioRuntimeException.
                    index = i + 1;
                    break;
                  }
              }
            targetMethodName = stack[index].getMethodName();
            List<Class<?>> parameters = new ArrayList<Class<?>>();
            int parametersLength = (parametersTypes != null) ? parametersTypes.length : 0;
            for (int i = 0; i < parametersLength; i++)
              {
                parameters.add(parametersTypes[i]);
              }
            // The context type goes last, matching where performOperation places the context
            // value.
            parameters.add(IPersistenceContext.class);
            // getDeclaredMethod searches only the concrete subclass, not its superclasses. The
            // operation method must be declared there with the given parameter types followed by
            // IPersistenceContext.
            return this.getClass().getDeclaredMethod(targetMethodName,
              parameters.toArray(new Class[] {}));
          }
        catch (Exception e)
          {
            String message = new StringBuilder("Failed to find method: ").append(targetMethodName).append(
              " in class: ").append(this.getClass().getName()).append(" to invoke.").toString();
            logger.error(message, e);
            throw new StudioRuntimeException(message, e);
          }
      }

    /**
     * Generates an exception to throw as a result of the operation failure.
     * 
     * @param methodName Name of the operation method.
     * @param cause Initial exception.
     * @return Exception.
     */
    private RuntimeException generateException(String methodName, Throwable cause)
      {
        // Reflection wraps anything the operation throws, so it is unwrapped first. That way
        // callers see the operation's own exception rather than the reflective wrapper.
        if (cause instanceof InvocationTargetException)
          {
            cause = cause.getCause();
          }
        // Unchecked exceptions are rethrown unchanged. Only checked ones are wrapped in a
        // ServiceException with GENERAL_ERROR.
        if (cause instanceof RuntimeException)
          {
            return (RuntimeException) cause;
          }
        String message = new StringBuilder("Failed to perform operation: ").append(this.getClass().getName())
          .append(".").append(methodName).append("().").toString();
        return new ServiceException(ServiceErrorCode.GENERAL_ERROR, message, cause);
      }
  }
