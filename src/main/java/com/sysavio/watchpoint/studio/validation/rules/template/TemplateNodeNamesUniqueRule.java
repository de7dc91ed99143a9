/*
 * Reuses the inherited node-name uniqueness check for workflow templates, supplying only the
 * template-specific message code reported for duplicate node names.
 */
package com.sysavio.watchpoint.studio.validation.rules.template;

import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.rules.nodeelementcontainer.NodeNamesUniqueRule;

/**
 * @see NodeNamesUniqueRule
 */
public class TemplateNodeNamesUniqueRule extends
        NodeNamesUniqueRule<WorkflowTemplate> {

    @Override
    protected ValidationMessageCode getDuplicateNodeNameValidationCode() {
        return ValidationMessageCode.TEMPLATE_NODE_NAME_NOT_UNIQUE;
    }

}
