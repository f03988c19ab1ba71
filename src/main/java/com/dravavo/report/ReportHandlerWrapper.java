/*
 * Contract for wrapping a named AlxDataReport.ReportHandler.
 */
package com.dravavo.report;

public interface ReportHandlerWrapper {

    AlxDataReport.ReportHandler wrapHandler(AlxDataReport.ReportHandler handler, String name);

}
