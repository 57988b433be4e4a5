/*
 * Background task that downloads one edition's PDF into a full.pdf file in a per-edition folder
 * under the app's files directory, resuming from what is already on disk with an HTTP Range
 * request. The manager sets the edition, data source, context and listener before executing it.
 * doInBackground does the network and file work off the UI thread and publishes a percentage every
 * 501 reads. The result or a cancellation reaches the single listener on the UI thread as finished
 * or interupted, and the listener is dropped after being told, so each task reports its outcome
 * once.
 */
package com.sollario.android.reader.framework.download;

import android.content.Context;
import android.os.AsyncTask;

import com.sollario.android.reader.framework.sql.PS_EditionDataSource;
import com.sollario.android.reader.framework.sql.models.PS_EditionModel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class PS_PDFRetrieverFull extends AsyncTask<String, Integer, Boolean>
{
	private static String editionURL = "https://editions.cdn.example/zip/";
	
	private ProgressListener progressListener;
	private PS_EditionModel edition;
	private PS_EditionDataSource editionDataSource;
	private Context context;
	
	@Override
	protected void onCancelled()
	{
		// AsyncTask calls this instead of onPostExecute once cancel has been requested; after
		// reporting the interruption it drops its references so the task holds nothing further.
		super.onCancelled();
		
		if (progressListener != null)
		{
			progressListener.interupted();
		}
		
		progressListener = null;
		edition = null;
		editionDataSource = null;
		context = null;
	}
	
	@Override
	protected Boolean doInBackground(String... sUrl)
	{
		try
        {
			String folderPath = context.getFilesDir() + "/pdf/" + edition.guid + "/";
            File folder = new File( folderPath );
            
            // The folder must exist before RandomAccessFile can create full.pdf inside it.
            folder.mkdirs();
			
            String fileName = folderPath + "full.pdf";
            File file = new File( fileName );
            
            String urlStr = editionURL + edition.guid + "/" + "edition.pdf";
			URL url = new URL(urlStr);
			
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();

			int downloaded = 0;
			
			if (file.exists())
			{
				if (file.length() >= 1024) //Re-fetch the last 1024 bytes in case they were incomplete.
				{
					// Example: a 10,000-byte partial file resumes at 8,976, so the request asks
					// for bytes=8976- and the last 1024 bytes are written again; a 500-byte file
					// resumes at 500.
					downloaded = ((int) file.length() - 1024);
				}
				else
				{
					downloaded = (int) file.length();
				}
				
			    connection.setRequestProperty("Range", "bytes=" + (downloaded) + "-");
			    connection.setRequestProperty("If-Range", edition.lastModified);//Only resume if the file is unchanged since lastModified.
			}
			
			connection.connect();
			
			String lastModified = connection.getHeaderField("Last-Modified");
			int response = connection.getResponseCode();
			
			switch (response)
			{
				// A 200 reply means the server is sending the whole file rather than the requested
				// range, so writing restarts at offset 0. Any other status keeps the resume
				// offset, and an error status makes getInputStream throw, which ends the task with
				// false.
				case 200:
				{
					//Full file returned, re-download from scratch.
					if (file.exists())
					{
						file.delete();
						downloaded = 0;
					}
					break;
				}
				default:
				{
					break;
				}
			}
			
			if (lastModified != null && !lastModified.equalsIgnoreCase(edition.lastModified) && file.exists())
			{
				//File changed since last download, remove the local copy.
				file.delete();
			}
			
			BufferedInputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
			
			// For a ranged reply the content length covers only the remaining bytes, so adding the
			// offset gives the full size: resuming at 8,976 with 5,000 bytes returned gives
			// 13,976.
			int contentLength = connection.getContentLength();
			int fileLength = contentLength + downloaded; 
			
			//Store the server's lastModified.
			editionDataSource.setLastModifiedDate(edition.guid, lastModified);
			
		    byte data[] = new byte[1024];
		    // Mode rw does not truncate, so bytes past the seek position from an earlier attempt
		    // stay until overwritten.
		    RandomAccessFile outFile = new RandomAccessFile(fileName, "rw");
		    outFile.seek(downloaded);
		    
		    
			int count;
			int publishCounter = 0;
			float prog;
			int progress;
		    for (int i = 0; (count = input.read(data, 0, 1024)) != -1; i++)
		    {
		    	outFile.write(data, 0, count);
		    	downloaded += count;
		    	
		    	// Without a Content-Length (-1) the reply is read to its end.
		    	if (contentLength >= 0 && downloaded >= fileLength)
		    	{
					break;
		    	}
		    	
	    		publishCounter++;
	    		
	    		// Example: at 5,000,000 of 10,000,000 bytes the value is 100 / 10,000,000 ×
	    		// 5,000,000 = 50.
	    		if (publishCounter > 500)
	    		{
	    			prog = (100.0f / fileLength);
					prog = prog * downloaded;
					
		    		progress = (int)prog;
		    		this.publishProgress(progress);
		    		
		    		publishCounter = 0;
	    		}
		    	
			    // Checked after every chunk so that cancel(false) also stops the loop; the method
			    // then returns true, but AsyncTask reports the cancellation through onCancelled
			    // instead.
			    if (this.isCancelled())
				{
					break;
				}
			}
		    
		    outFile.close();
		    input.close();
        }
        catch (Exception e)
        {
        	e.printStackTrace();
            // Any exception, including a network failure or an error status, returns false, which
            // onPostExecute reports as interupted.
            return false;
        }
		
		return true;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		super.onProgressUpdate(progress);
		
		// Progress that arrives after cancellation is dropped.
		if (!this.isCancelled())  
		{
			if (progressListener != null)
			{
				progressListener.updateProgress(progress[0]);
			}
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);

		if (progressListener != null)
		{
			// Only reached when the task was not cancelled; true means the loop read to the end of
			// the reply.
			if (result)
			{
				progressListener.finished();
			}
			else
			{
				progressListener.interupted();
			}
		}
		
		progressListener = null;
	}
	
	public interface ProgressListener
	{
		void updateProgress(Integer progress);
		void finished();
		void interupted();
	}
	
	public String getEditionGuid()
	{
		// Returns an empty string once onCancelled has cleared the edition, so the manager's guid
		// comparisons need no null check.
		return edition != null ? edition.guid : "";
	}
	
	
	public void setProgressListener(ProgressListener newProgressListener)
	{
		this.progressListener = newProgressListener;
	}
	
	public PS_EditionModel getEdition() 
	{
		return edition;
	}
	
	public void setEdition(PS_EditionModel edition) 
	{
		this.edition = edition;
	}
	
	public PS_EditionDataSource getEditionDataSource() 
	{
		return editionDataSource;
	}
	
	public void setEditionDataSource(PS_EditionDataSource editionDataSource) 
	{
		this.editionDataSource = editionDataSource;
	}
	
	public void setContext(Context context)
	{
		this.context = context;
	}
}
