/*
 * Enumerates service error codes, each tied to a string code whose middle segment groups it by
 * service area (GN, WT, ND, RT). getServiceErrorCode maps a string back to its constant.
 */
package com.sysavio.watchpoint.studio.service;

public enum ServiceErrorCode {
	/**
	 * General Error not pertaining to any specific service. 
	 */
	GENERAL_ERROR("SEC-GN-001"),
	GENERAL_VALIDATION_ERROR("SEC-GN-002"),
			
	/**
	 * WorkflowTemplateService error codes.
	 */
	WT_INVALID_XML ("SEC-WT-001"),
	WT_EDIT_PUBLISHED_ERROR("SEC-WT-002"),
	WT_EDIT_LOCK_ERROR ("SEC-WT-003"),
	WT_SAVE_UNLOCKED_ERROR ("SEC-WT-004"),
	WT_EXPORT_UNPUBLISHED_ERROR("SEC-WT-005"),
	WT_PUBLISHED_LOCKED_ERROR("SEC-WT-006"),
	WT_VERSION_UPDATE_ERROR("SEC-WT-007"),
	WT_NODE_DEFN_UPDATE_ERROR("SEC-WT-008"),
	WT_DELETE_LOCKED_ERROR("SEC-WT-009"),
	WT_DELETE_PUBLISHED_ERROR("SEC-WT-010"),
	WT_OPERATION_ON_DELETED_TEMPLATE("SEC-WT-011"),
	WT_PROTECTION_KEY_UPDATE_ERROR("SEC-WT-012"),
	WT_RESGRP_UPDATE_ERROR("SEC-WT-013"),

	/**
	 * NodeDefinitionService error codes.
	 */
	ND_INVALID_XML ("SEC-ND-001"),
	ND_EDIT_PUBLISHED_ERROR("SEC-ND-002"),
	ND_EDIT_LOCK_ERROR ("SEC-ND-003"),
	ND_SAVE_UNLOCKED_ERROR ("SEC-ND-004"),
	ND_EXPORT_UNPUBLISHED_ERROR("SEC-ND-005"),
	ND_PUBLISHED_LOCKED_ERROR("SEC-ND-006"),
	ND_NODE_DEFN_UPDATE_ERROR("SEC-ND-007"),
	ND_DELETE_LOCKED_ERROR("SEC-ND-008"),
	ND_DELETE_PUBLISHED_ERROR("SEC-ND-009"),
	ND_OPERATION_ON_DELETED_TEMPLATE("SEC-ND-010"),
	ND_NODE_DEFN_REFERENCED("SEC-ND-011"),
	ND_MESSAGE_UPDATE_ERROR("SEC-ND-012"),
	ND_EDIT_RESTYPE_OOB_ERROR("SEC-ND-013"),
	ND_DELETE_RESTYPE_OOB_ERROR("SEC-ND-014"),

	/**
	 * ResourceTypeService error codes
	 */
	RT_DELETE_EXPORTED_ERROR("SEC-RT-001"),
	RT_DELETE_USED_BY_RESOURCE_GROUP_ERROR ("SEC-RT-002"),
	RT_DELETE_USED_BY_NODE_DEFN_ERROR("SEC-RT-003"),
	RT_UID_GENERATION_ERROR("SEC-RT-004"),
	RT_MESSAGE_DELETE_USED_BY_NODE_DEFN_ERROR("SEC-RT-005"),
	RT_OPERATION_ON_DELETED_RESOURCE_TYPE("SEC-RT-006"),
	RT_DELETE_OOB_ERROR("SEC-RT-007"),
	RT_MESSAGE_DELETE_OOBRESTYPE_ERROR("SEC-RT-008"),
	
	/**
	 * These two use RT-prefixed codes 009 and 010, continuing the ResourceTypeService numbering
	 * although their names lack the RT_ prefix.
	 */
	RESOURCE_TYPE_CANNOT_UPDATE_OOBRESTYPE("SEC-RT-009"),
	MESSAGE_CANNOT_CREATE_OOBRESTYPE ("SEC-RT-010")
	;
	
	/**
	 * If two constants shared a code, lookup would return the one declared first, since the scan
	 * stops at the first match.
	 */
	private final String code;

	private ServiceErrorCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return this.code;
	}
	
	/**
	 * Linear scan over values(); an unknown or null codeValue yields null instead of an exception,
	 * e.g. "SEC-ND-003" yields ND_EDIT_LOCK_ERROR and "SEC-ND-999" yields null.
	 */
	public static ServiceErrorCode getServiceErrorCode(String codeValue){
		ServiceErrorCode toReturn = null;
		for(ServiceErrorCode code:values()){
			if(code.getCode().equals(codeValue)){
				toReturn = code;
				break;
			}
		}
		return toReturn;
	}

}
