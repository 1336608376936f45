/*
 * Captures a throwable's class name, localized message and stack trace as passed through the given
 * resolver. It then builds the same record for each cause in turn, until the chain reaches a null
 * cause.
 */
package com.priledor.style.picscollage;

final class ThrowableInfo {

	public final ThrowableInfo cause;
	public final String className;
	public final StackTraceElement[] stackTrace;
	public final String message;

	public ThrowableInfo(final Throwable throwable, final StackTraceResolver stackTraceResolver) {
		message = throwable.getLocalizedMessage();
		className = throwable.getClass().getName();
		stackTrace = stackTraceResolver.resolve(throwable.getStackTrace());

		final Throwable parentThrowable = throwable.getCause();
		cause = parentThrowable != null ?
				new ThrowableInfo(parentThrowable, stackTraceResolver) : null;
	}

}
