package com.dravavo.report;

import com.dravavo.device.AlxLog;

/**
 * Logs each event under tag "AlxDRP" before passing it to AlxDataReport.
 */
public class ReportHelper {

    /**
     * 计数事件
     * @param eventId 事件ID
     */
    public static void countEvent(String eventId){
        AlxLog.print("AlxDRP"," Count : "+eventId);
        AlxDataReport.countEvent(eventId);
    }


    /**
     * 重复的事件，即上报多次
     * @param eventId eventId
     * @param value 事件值
     */
    public static void repeatEvent (String eventId,String value) {

        AlxLog.print("AlxDRP"," Repeat : "+eventId+" Value : "+value);
        AlxDataReport.repeatEvent(eventId,value);
    }

}
