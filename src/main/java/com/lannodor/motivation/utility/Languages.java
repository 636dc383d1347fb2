/*
 * Two parallel arrays, where index i in LANGUAGE_NAMES matches index i in LANGUAGE_CODES.
 */
package com.lannodor.motivation.utility;

public class Languages {

    public static final String[] LANGUAGE_NAMES = {
            "english",
            "hindi",
            "marathi"
    };

    public static final String[] LANGUAGE_CODES = {
            "english",
            "hindi",
            "marathi"
    };

}
