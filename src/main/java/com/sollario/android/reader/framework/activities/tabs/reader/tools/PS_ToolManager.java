package com.sollario.android.reader.framework.activities.tabs.reader.tools;

import pdftron.PDF.PDFViewCtrl;

/**
 * The tool manager the reader hands to its PDFViewCtrl. The reader adds no tools of its own, so
 * the viewer's built-in handling applies.
 */
public class PS_ToolManager implements PDFViewCtrl.ToolManager {

}
