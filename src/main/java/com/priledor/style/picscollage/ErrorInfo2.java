/*
 * Holds an error code and message and renders them, followed by any extras entries, as text for
 * logs.
 */
package com.priledor.style.picscollage;

import java.util.Map;
import java.util.Set;

public class ErrorInfo2
{
	private int errorCode;
	public String errorMessage;
	private Map<String, Object> extras;

	public ErrorInfo2(int errorCode,String errorMessage)
	{
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder(String.format("ErrorCode:[%s] ErrorMessage:[%s]", errorCode, errorMessage));
		// Extras are appended only when the map is non-null and non-empty, each entry on its own
		// line in the form Key:[k]--->[v].
		if (extras != null && !extras.isEmpty())
		{
			Set<Map.Entry<String, Object>> extraSet = extras.entrySet();
			for (Map.Entry<String, Object> entry : extraSet)
			{
				builder.append("\nKey:[").append(entry.getKey()).append("]--->[").append(entry.getValue()).append("]");
			}
		}
		return builder.toString();
	}
}
