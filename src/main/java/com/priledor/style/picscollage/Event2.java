/*
 * An event type with no data; EventBus2 only writes it to the log.
 */
package com.priledor.style.picscollage;

public final class Event2
{
}
