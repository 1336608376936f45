package com.priledor.style.picscollage;

public final class StepChain extends TransitionSet {

    {
        // With playTogether off, the three steps are chained in the order they are added.
        playTogether = false;
        addTransition(new CountedStep(2))
                .addTransition(new NoopStep())
                .addTransition(new CountedStep(1));
    }

}
