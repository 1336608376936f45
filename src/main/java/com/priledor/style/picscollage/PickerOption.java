package com.priledor.style.picscollage;

/**
 * One stake of the dice game: what is bet (type and value), the chance in percent of winning
 * with it, and whether the picker starts on it.
 */
public final class PickerOption {
    public final String type;
    public final int value;
    public final int winRate;
    public final boolean isDefault;

    public PickerOption(String type, int value, int winRate, boolean isDefault) {
        this.type = type;
        this.value = value;
        this.winRate = winRate;
        this.isDefault = isDefault;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
