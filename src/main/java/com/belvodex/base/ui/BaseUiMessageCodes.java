/*
 * Holds the bundle name and the message keys for library-level errors; each key follows the "base"
 * prefix plus five-digit rule.
 */
package com.belvodex.base.ui;

import com.belvodex.ipb.base.annotations.CanInvoke;

/**
 * List of library-level i18n codes
 *
 * Rule for codes: prefix + 5 digits<br/>
 * Example: base00001
 */

@CanInvoke
public class BaseUiMessageCodes {

    /**
     * Base name of the message bundle in which the codes below are looked up.
     */
    public static final String I18N_FILE = "bls-messages.base-messages";

    public static final String OPTIMISTIC_LOCK = "base00001";
    public static final String ACCESS_DENIED = "base00002";
    public static final String ILLEGAL_ARG_EXCEPTION = "base00003";    
    public static final String PESIMISTIC_LOCK = "base00004";
    public static final String COMMIT_FAIL = "base00005";
    public static final String APP_ACCESS_FAILED = "base00006";

}
