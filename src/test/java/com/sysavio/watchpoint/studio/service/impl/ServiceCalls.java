/*
 * Shared helpers for the service tests. One starts the service layer, one builds export options,
 * and two run a call that must fail and return what it reported. The failure helpers turn a call
 * that succeeds into a test failure, so callers can compare the returned value directly.
 */
package com.sysavio.watchpoint.studio.service.impl;

import static org.junit.Assert.fail;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.rules.TemporaryFolder;

import com.sysavio.watchpoint.studio.dataaccess.jpa.JPAContext;
import com.sysavio.watchpoint.studio.external.wpexport.ExporterInputAttributes;
import com.sysavio.watchpoint.studio.service.ServiceErrorCode;
import com.sysavio.watchpoint.studio.service.ServiceException;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.service.ServiceValidationException;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;

/**
 * Starts the services as the studio does, on the in-memory repository the build names, and reads
 * what a refused call reports.
 */
final class ServiceCalls
{
	private ServiceCalls()
	{
	}

	static ServiceFactory services()
	{
		// The JPA context is initialized before the factory is created, and again on each call, so
		// every test class and builder can call this on its own.
		JPAContext.getContext().initializeContext();
		return ServiceFactory.createFactory();
	}

	/** The options of an export into a new folder. */
	static Map<String, Object> exportTo(TemporaryFolder folder) throws Exception
	{
		Map<String, Object> options = new HashMap<String, Object>();
		options.put(ExporterInputAttributes.EXPORT_FOLDER_PATH, folder.newFolder().getPath());
		return options;
	}

	static ServiceErrorCode refusal(Runnable call)
	{
		try {
			call.run();
		}
		catch (ServiceException e) {
			return e.getServiceErrorCode();
		}
		// fail throws, so the return after it only satisfies the compiler. Exceptions other than
		// ServiceException leave this method unchanged.
		fail("the call was not refused");
		return null;
	}

	static Set<ValidationMessageCode> validationErrors(Runnable call)
	{
		try {
			call.run();
		}
		catch (ServiceValidationException e) {
			// Codes collect in an EnumSet, so repeats merge and order is lost. Tests compare
			// against EnumSet.of.
			Set<ValidationMessageCode> codes = EnumSet.noneOf(ValidationMessageCode.class);
			for (ValidationMessage message : e.getValidationMessages()) {
				codes.add(message.getMessageCode());
			}
			return codes;
		}
		// fail throws here too. Exceptions other than ServiceValidationException leave this method
		// unchanged.
		fail("the call passed validation");
		return null;
	}
}
