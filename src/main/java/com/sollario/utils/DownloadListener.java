/*
 * Callback contract used by Downloader: after a run, exactly one of these is called, depending on
 * whether a parsed document came back.
 */
package com.sollario.utils;

import org.w3c.dom.Document;

public interface DownloadListener
{

    /**
     * Called when the download completes successfully.
     *
     * @param document - xml document from the results of the xml document download.
     */
    public void finished(Document document);

    /**
     * Called when the download is unable to complete due to an error during the download
     */
    public void cancelled();

}
