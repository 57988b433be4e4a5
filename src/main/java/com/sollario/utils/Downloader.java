/*
 * Downloads the resource at fileUrl on a background thread, writes its raw bytes to a private file
 * in the app's storage, then parses that file back as an XML Document. All setters must be called
 * before execute, because doInBackground reads fileUrl, fileName and context directly. On the UI
 * thread, onPostExecute passes a non-null Document to the listener's finished and a null result to
 * cancelled. Every failure, whether network, HTTP status, storage or parsing, therefore reaches
 * the listener the same way.
 */
package com.sollario.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Single threaded Downloader class.
 */
@SuppressWarnings({"WeakerAccess", "unused", "DefaultFileTemplate"})
public class Downloader extends AsyncTask<Object, Integer, Document>
{
    private String fileUrl;
    private String fileName;
    // Supplies openFileOutput and openFileInput, so the saved file lands in this context's private
    // files directory.
    private Context context;
    // Optional; when null the file is still saved and parsed, but nobody is notified.
    private DownloadListener downloadListener;


    @Override
    protected Document doInBackground(Object... params)
    {
        Document document = null;
        try
        {
            // The field itself is overwritten, so getFileName afterwards returns the rewritten
            // name, e.g. "feeds/news.xml" becomes "feeds_news.xml".
            fileName = fileName.replace("/", "_");
            URL url = new URL(fileUrl);

            HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
            ucon.setRequestMethod("GET");
            ucon.connect();

            int responseCode = ucon.getResponseCode();
            // Any code below 400 is treated as success, e.g. 200 or 304. A 404 or 410 throws
            // FileNotFoundException and anything else, such as 500, throws IOException. Both are
            // caught below, leaving document null.
            if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST)
            {
                //successful response
                InputStream is = ucon.getInputStream();

                byte[] buffer = new byte[1024];
                int len1;

                //Write the file to the internal memory of the application
                FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                // read returns -1 at end of stream, which ends the copy; each chunk is at most
                // 1024 bytes.
                while ((len1 = is.read(buffer)) > 0)
                {
                    fos.write(buffer, 0, len1);
                }
                fos.close();
                is.close();
                ucon.disconnect();
                Log.d(getClass().getSimpleName(), "Download complete in " + fileName);

                //Now we have cached the content, parse as a document and return
                try
                {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    // The document is parsed from the cached file rather than the network stream,
                    // so what is returned always matches what was stored.
                    document = db.parse(context.openFileInput(fileName));
                }
                catch (Exception e)
                {
                    // A parse failure leaves document null, so the listener sees cancelled, but
                    // the downloaded file stays in storage.
                    e.printStackTrace();
                }
            }
            else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND || responseCode == HttpURLConnection.HTTP_GONE)
            {
                //the url was not found or is gone
                throw new FileNotFoundException(url.toString());
            }
            else
            {
                throw new IOException("Server returned HTTP response code: " + responseCode + " for URL: " + url.toString());
            }
        }
        catch (Exception e)
        {
            // Every failure ends here and yields null, including a null fileName, fileUrl or
            // context hitting a NullPointerException.
            e.printStackTrace();
        }
        return document;
    }

    @Override
    protected void onPostExecute(Document res)
    {
        super.onPostExecute(res);

        //call listeners
        if (downloadListener != null)
        {
            // A null result cannot distinguish network, status, storage or parse failure; all map
            // to cancelled.
            if (res != null)
            {
                downloadListener.finished(res);
            }
            else
            {
                downloadListener.cancelled();
            }
        }
        // Dropping the reference after the single callback keeps the finished task from holding
        // the listener.
        downloadListener = null;
        System.gc();
    }

    /**
     * Get the url for the file based download.
     *
     * @return String - fully qualified url
     */
    public String getFileUrl()
    {
        return fileUrl;
    }

    /**
     * Set the URL for the file based download.
     *
     * @param fileUrl - fully qualified URL for the file to download, IE; http://feeds.example/feed.xml
     */
    public void setFileUrl(String fileUrl)
    {
        this.fileUrl = fileUrl;
    }

    /**
     * The desired save file name.
     *
     * @return String - the filename.
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
     * Set the file name, this is saved locally in the applications private storage.
     * <p/>
     * Any existing file with this name is overwritten by the download.
     *
     * @param fileName - local file name, '/' characters are replaced with '_'
     */
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }


    /**
     * Set the context for retrieving and saving the content.
     *
     * @param ctx - android context
     */
    public void setContext(Context ctx)
    {
        this.context = ctx;
    }

    /**
     * Get any assigned downloadListener for this task.
     *
     * @return DownloadListener
     */
    public DownloadListener getDownloadlistener()
    {
        return downloadListener;
    }

    /**
     * Set a downloadListener for this task
     *
     * @param downloadlistener - DownloadListener
     */
    public void setDownloadlistener(DownloadListener downloadlistener)
    {
        this.downloadListener = downloadlistener;
    }
}
