package com.sysavio.watchpoint.studio.util;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;

/**
 * Utility class that provides helper methods for class loading
 */
public final class ClassLoaderUtil {

	/**
	 * Private constructor to prevent instantiation of ClassLoaderUtil.
	 */
	private ClassLoaderUtil() {
		// Nothing in this class at this time.
	}

	/**
	 * Given the full package-qualified class name, instantiate an instance of
	 * the class. If an exception occurs, a {@link StudioRuntimeException} is
	 * thrown.
	 * 
	 * @param className
	 *            the full package-qualified class name
	 * @param T
	 *            the type of the class instance
	 * @return a new instance of the given class
	 */
	@SuppressWarnings("unchecked")
	public static <T> T createFactoryInstance(String className, Class<T> T) {
		// Loading and instantiation exceptions are wrapped with their cause. Errors, such as
		// ExceptionInInitializerError from a failing static initializer, are not caught.
		try {
			Class clazz = Class.forName(className);
			// Needs an accessible no-arg constructor. The cast is unchecked, so a class of the
			// wrong type fails with ClassCastException where the caller uses the result.
			return (T) clazz.newInstance();
		} catch (Exception e) {
			String cSimpleName = T.getSimpleName();
			String errorMessage = "Failed to instantiate the " + cSimpleName
					+ " implementation: " + className;
			throw new StudioRuntimeException(errorMessage, e);
		}
	}
}
