/*
 * Maps between single characters of the alphabet 0–9, A–Z and '-' and their positions 0 to 36; for
 * example, "b" gives 11 and 10 gives "A".
 */
package com.priledor.style.picscollage;

/**
 * 数字、大写字母和 '-' 与索引之间的转换
 */
class Base36Codec {
    private static final int INVALID_INDEX = 36;

    public Base36Codec() {
    }

    /**
     * Reads only the first character, upper-cased; empty input or a character outside the alphabet
     * returns 36.
     */
    protected int charToIndex(String input) {
        int outputValue;
        if(input.isEmpty()){
            outputValue = INVALID_INDEX;
        }else{
            outputValue = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-".indexOf(input.substring(0, 1).toUpperCase());
            if(outputValue == -1){
                outputValue = INVALID_INDEX;
            }
        }
        return outputValue;
    }

    protected String indexToChar(int input){
        String outputValue;
        // An index outside 0..36 throws StringIndexOutOfBoundsException.
        outputValue = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-".substring(input,input+1);
        return outputValue;
    }
}
