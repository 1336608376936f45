package com.bravoria.lucky.lucky;

/**
 * A task of the lucky draw, which the draw takes from TaskManager when it opens. No task kinds
 * are in the sources, and nothing hands the draw one.
 */
public final class Task {
}
