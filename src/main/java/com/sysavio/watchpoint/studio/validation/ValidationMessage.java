package com.sysavio.watchpoint.studio.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * A class to hold information about validation problems
 * 
 */
public class ValidationMessage
{

    private ValidationMessageType messageType;
    
    private ValidationMessageCode messageCode;
    
    /**
     * This can be a GraphicalNode, a Transition (not GraphicalTransition, that's an extension of Transition...),
     * A GenericClass from template, or any element
     */
    private Object element;
    
    /**
     * Never null. It is created here, and setParameterValues only clears and refills it, never
     * replaces it.
     */
    private List<String> parameterValues = new ArrayList<String>();
    

    /**
     * Constructor 
     * 
     * @param element Element causing the validation issue
     * @param type Type of the element
     * @param code Code of the element
     */
    public ValidationMessage(Object element, ValidationMessageType type, ValidationMessageCode code) 
    {
        // A null parameter list leaves an empty list, not a null one.
        this( element, type, code, null);
    }
    
    /**
     * Constructor
     * 
     * @param element Element causing the validation issue
     * @param type Type of the element 
     * @param code Code of the element
     * @param parameters Additional parameters value (Optional)
     */
    public ValidationMessage(Object element, ValidationMessageType type, ValidationMessageCode code, List<String> parameters) 
    {
        super();

        // Going through the setters means the caller's parameter list is copied rather than kept.
        setElement(element);
        setType(type);        
        setMessageCode(code);
        setParameterValues(parameters);
    }
    
    public Object getElement()
    {
        return element;
    }

    /**
     * Setters other than setParameterValues are package-private, so only this package can change a
     * message after construction.
     */
    void setElement(Object element)
    {
        this.element = element;
    }

    public ValidationMessageType getType()
    {
        return messageType;
    }

    void setType(ValidationMessageType messageType)
    {
        this.messageType = messageType;
    }

    public ValidationMessageCode getMessageCode()
    {
        return messageCode;
    }

    void setMessageCode(ValidationMessageCode messageCode)
    {
        this.messageCode = messageCode;
    }
    
    /**
     * Returns the string format of the message code
     * @return The string code of the message code
     */
    public String getCode()
    {
        // Returns null when the message was built without a code, instead of throwing.
        return  messageCode != null ? messageCode.getCode() : null;
    }

    /**
     * Returns the additional parameters, cached during validation to be used 
     * for message resource formatting
     * @return The parameter list
     */
    public List<String> getParameterValues()
    {
        // This is the internal list itself, so changes made through it alter this message.
        return  parameterValues;
    }
    
    /**
     * Sets the additional parameters, cached during validation to be used 
     * for message resource formatting.  Note the function will copy the List object to avoid
     * any inadvertent modifications to the original list by the caller.
     * @param parameterValues The parameter list
     */
    public void setParameterValues(List<String> parameterValues)
    {
        // Clearing first makes each call replace the earlier values rather than add to them.
        this.parameterValues.clear();
        
        if ( parameterValues != null )
        {
            this.parameterValues.addAll(parameterValues);
        }
    }
}
