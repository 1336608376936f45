package com.priledor.style.picscollage;

/**
 * An abstract representation on DonePageAlert content
 *
 */
public interface DonePageAlertContent extends ContentCreator {
	
	/**
	 * False makes WeightedContentHolder skip this content and try the next lower priority.
	 */
	boolean isValid();

}
