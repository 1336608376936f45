/*
 * Holds fixed model file names as string constants; four static getters return them unchanged, and
 * the attribute model name is reachable only through its constant.
 */
package com.sensetime.stmobile.utils;

public class FileUtils {
    public static final String MODEL_NAME_FACE_ATTRIBUTE = "M_SenseME_Attribute_1.0.1.model";

    public static final String MODEL_NAME_FACE_EXTRA = "M_SenseME_Face_Extra_5.1.0.model";

    public static final String MODEL_NAME_ACTION = "M_SenseME_Action_5.4.0.model";
    public static final String MODEL_NAME_EYEBALL_CENTER = "M_Eyeball_Center.model";
    public static final String MODEL_NAME_EYEBALL_CONTOUR = "M_SenseME_Iris_1.7.0.model";

    /**
     * Each getter returns the shared constant, so renaming a model file means changing only the
     * constant.
     */
    public static String getFaceExtraModelName(){
        return MODEL_NAME_FACE_EXTRA;
    }
    public static String getActionModelName(){
        return MODEL_NAME_ACTION;
    }
    public static String getEyeBallCenterModelName(){ return MODEL_NAME_EYEBALL_CENTER; }
    public static String getEyeBallContourModelName(){ return MODEL_NAME_EYEBALL_CONTOUR; }
}
