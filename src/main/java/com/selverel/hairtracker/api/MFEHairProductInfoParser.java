/*
 * Result pairs the parsed product list with a lookup map from a string key to a product, and
 * ParserException carries an ErrorCode, so callers can tell failures apart by code rather than by
 * message text.
 */
package com.selverel.hairtracker.api;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What parsing product JSON gives: the products and the errors it can fail with.
 */
public class MFEHairProductInfoParser {

    public enum ErrorCode {
        DataFormat
    }

    public static class Result {
        public final ArrayList<MFEHairProductInfo> products;
        public final HashMap<String, MFEHairProductInfo> upc2Info;

        public Result(ArrayList<MFEHairProductInfo> products, HashMap<String, MFEHairProductInfo> upc2Info) {
            this.products = products;
            this.upc2Info = upc2Info;
        }
    }

    public static class ParserException extends Exception {
        public final ErrorCode errorCode;

        public ParserException(ErrorCode errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }

        /**
         * This form keeps the underlying exception in the cause chain, while errorCode still
         * classifies the failure.
         */
        public ParserException(ErrorCode errorCode, String message, Throwable cause) {
            super(message, cause);
            this.errorCode = errorCode;
        }
    }
}
