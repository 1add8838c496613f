package com.alvelix.plugin.utility;

public class ParseUtils {
    /** true for null, empty or white space only */
    public static boolean isBlankString(String value){
        return value == null || value.trim().isEmpty();
    }
}
