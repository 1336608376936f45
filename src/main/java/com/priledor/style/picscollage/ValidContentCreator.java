package com.priledor.style.picscollage;

//Content creator that can tell whether its content is valid
public interface ValidContentCreator {
    String getId();

    /**
     * ContentCreatorHolder skips a creator that returns false here, whatever its weight.
     */
    boolean isValid();
}
