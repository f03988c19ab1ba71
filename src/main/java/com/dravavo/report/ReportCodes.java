/*
 * Holds report code strings as public static fields in two numbered series, where each field's
 * value equals its own numeric suffix.
 */
package com.dravavo.report;

public class ReportCodes {

    /**
     * The 2000x series has seven codes, 20000 to 20006.
     */
    public  static String reportCode20000 = "20000";

    public  static String reportCode20001 = "20001";

    public  static String reportCode20002 = "20002";

    public  static String reportCode20003 = "20003";

    public  static String reportCode20004 = "20004";

    public  static String reportCode20005 = "20005";

    public  static String reportCode20006 = "20006";


    /**
     * The 3000x series has ten codes, 30000 to 30009. None of the fields are final, so callers can
     * reassign them at run time.
     */
    public  static String reportCode30000 = "30000";
    public  static String reportCode30001 = "30001";
    public  static String reportCode30002 = "30002";
    public  static String reportCode30003 = "30003";
    public  static String reportCode30004 = "30004";
    public  static String reportCode30005 = "30005";
    public  static String reportCode30006 = "30006";
    public  static String reportCode30007 = "30007";
    public  static String reportCode30008 = "30008";
    public  static String reportCode30009 = "30009";

}
