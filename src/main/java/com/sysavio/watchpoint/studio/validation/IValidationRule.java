package com.sysavio.watchpoint.studio.validation;

import java.util.List;

/**
 * One business rule over a subject of type VO; returns the problems found.
 */
public interface IValidationRule<VO>
{
/*
 * Validates the subject of the rule against the business rules. 
 */
    public abstract List<ValidationMessage> validateRule(VO subject);
}
