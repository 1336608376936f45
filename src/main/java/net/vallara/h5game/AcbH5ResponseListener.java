package net.vallara.h5game;

/** Hears how a request to the game server ended; both ends are optional. */
public interface AcbH5ResponseListener<T> {
    default void onSuccess(T response) {
    }

    default void onFailure(T response) {
    }
}
