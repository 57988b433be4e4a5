/*
 * Queues edition downloads, runs one at a time, and keeps an in-memory snapshot of the saved
 * editions in step with the database. Requests arrive through downloadEdition or resumeDownload,
 * pass a subscription permission check unless access is already granted, and reach doDownload,
 * which starts a single PS_PDFRetrieverFull task and keeps it in downloader. That task's finished
 * and interrupted callbacks clear downloader and call tryStartDownload, which picks the next
 * eligible edition, so the queue drains by itself. After changes savedEditions is reloaded from
 * the data source and the registered db listeners are told, while edition listeners hear of
 * starts, finishes and deletions.
 */
package com.sollario.android.reader.framework.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.sollario.android.reader.framework.core.IndexedHashMap;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.core.PS_NotificationHelper;
import com.sollario.android.reader.framework.core.PS_Sollario;
import com.sollario.android.reader.framework.sql.PS_EditionDataSource;
import com.sollario.android.reader.framework.sql.models.PS_EditionModel;
import com.sollario.android.reader.framework.sql.models.PS_PageModel;
import com.sollario.android.reader.framework.xml.editions.PS_Edition;
import com.sollario.subscription.PS_SubscriptionManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PS_DownloadManager
{
	/**
	 * The running task, or null when idle; downloadInProgress and getCurrentdownload read it, and
	 * doDownload starts nothing while it is set.
	 */
	PS_PDFRetrieverFull downloader;
	/**
	 * Reloaded from the data source after each change; both getEditionToDownload overloads scan it
	 * in the map's iteration order, so the first eligible entry is the next download.
	 */
	IndexedHashMap<String, PS_EditionModel> savedEditions;
	protected PS_EditionDataSource editionDataSource;
	
	/**
	 * Keyed by caller-chosen strings, so adding a listener under an existing key replaces the
	 * earlier one.
	 */
	private LinkedHashMap<String, PS_Sollario.GenericListener> dbListeners = new LinkedHashMap<String, PS_Sollario.GenericListener>();
	/**
	 * Set by removeAll while a task runs: the cancelled task's interrupt callback reaches
	 * tryStartDownload, which sees the flag, clears it and deletes everything instead of starting
	 * another edition.
	 */
	private boolean clearMode = false;
	public interface EditionsListener
	{
		 void downloadStarted(String guid);
		 void editionFinished(String guid);
		 void editionDeleted(String guid);
	}
	
	protected PS_Sollario.DownloaderListener currentDownloadListener;
	private ArrayList<EditionsListener> editionsListeners = new ArrayList<EditionsListener>();
	protected PS_Application application;
	protected Context context;
	
	public PS_EditionDataSource getEditionDataSource()
	{
		return editionDataSource;
	}
	
	/**
	 * Opens the data source at once and loads the saved editions; the application serves as the
	 * context until setContext replaces it.
	 */
	public PS_DownloadManager(PS_Application application, PS_NotificationHelper notoficationHelper)
	{
		this.application = application;
		this.context = application;
		
		editionDataSource = new PS_EditionDataSource(context);
		editionDataSource.open();
		
		savedEditions = editionDataSource.getEditions();  
	}
	
	public void setCurrentDownloadListener(PS_Sollario.DownloaderListener listener)
	{
		currentDownloadListener = listener;
	}
	
	public void destroy()
	{
		application = null;
		context = null;
		
		savedEditions.clear();
		savedEditions = null;
		
		editionDataSource.close();
		editionDataSource = null;
		
		dbListeners.clear();
		dbListeners = null;
		
		if (downloader != null)
		{
			// Its callbacks would find the data source and listeners gone.
			downloader.setProgressListener(null);
			// With the listener already null, onCancelled skips the interrupted callback, so no
			// further tryStartDownload follows destroy.
			downloader.cancel(true);
		}
		downloader = null;
	}
	
	public void resumeDownload(String editionGuid)
	{
		// The edition is looked up in the old snapshot before the database changes, and only if
		// its state is below 4; with no match tryStartDownload receives null and nothing starts.
		PS_EditionModel downloadEdition = getEditionToDownload(editionGuid);
		editionDataSource.resumeDownload(editionGuid);
		savedEditions = editionDataSource.getEditions();  
		notifiyDataChanged();
		tryStartDownload(downloadEdition);
	}
	
	public void tryResumeDownloads(Context context)
	{
		if (downloader == null)
		{
			PS_EditionModel downloadEdition = getEditionToDownload();
			
			if (downloadEdition != null)
			{
				tryResumeDownloads(context, downloadEdition);
			}
		}
	}
	
	public boolean downloadInProgress()
	{
		return downloader != null;
	}
	
	public PS_EditionModel getCurrentdownload()
	{
		return downloader != null ? downloader.getEdition() : null;
	}
	
	public void tryResumeDownloads(Context context, final PS_EditionModel downloadEdition)
	{
		//Only continue if there is an edition to be resumed and nothing is already downloading.
		if (downloader == null && downloadEdition != null)
		{
		    // AlertDialog needs an activity context to show, so callers pass one here rather than
		    // relying on the stored context.
		    AlertDialog.Builder builder = new AlertDialog.Builder(context);
		    builder.setMessage("Resume downloads?")
		           .setCancelable(false)
		           .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
		           {
		               public void onClick(DialogInterface dialog, int id) 
		               {
		                    dialog.cancel();
		                    // The Yes button downloads whatever getEditionToDownload picks at that
		                    // moment, which need not be the downloadEdition that prompted the
		                    // dialog.
		                    tryStartDownload();
		               }
		           })
		           .setNegativeButton("No", new DialogInterface.OnClickListener() 
		           {
		               public void onClick(DialogInterface dialog, int id) 
		               {
		                    dialog.cancel();
		               }
		           });
		    
		    AlertDialog alert = builder.create();
		    alert.show();
		}
	}
	
	protected void tryStartDownload()
	{
		tryStartDownload(getEditionToDownload());
	}
	
	protected void tryStartDownload(final PS_EditionModel downloadEdition)
	{
		tryStartDownload(downloadEdition, false);
	}
	
	protected void tryStartDownload(final PS_EditionModel downloadEdition, boolean accessGranted)
	{
		// A pending clear takes priority over starting anything: the flag is consumed once and the
		// whole queue is removed. Otherwise a null edition means nothing is eligible and nothing
		// happens.
		if (clearMode)
		{
			clearMode = false;
			
			doRemoveAll();
		}
		else if (downloadEdition != null)
		{
			if (accessGranted)
			{
				doDownload(downloadEdition);
			}
			else
			{
				//Subscriptions
				application.requestDownloadPermission(context, downloadEdition.pubGuid, downloadEdition.guid, new PS_SubscriptionManager.AllowAccessListener()
				{
					@Override
					public void allowAccess() 
					{
						doDownload(downloadEdition);
					}

					@Override
					public void denied() 
					{
						application.accessDenied(context);
					}
				});
					
			}
		}
	}
	
	private void doDownload(final PS_EditionModel downloadEdition)
	{		
		// A call while a task exists is ignored, so that edition starts only if
		// getEditionToDownload selects it after the current task ends.
		if (downloader == null)
		{
			downloadEdition.downloadProgress = 0;
			// Progress is reset and the database marked as started before the task is created, so
			// the reload below sees the new state.
			editionDataSource.startDownload(downloadEdition.guid);
			
			downloader = new PS_PDFRetrieverFull();
			downloader.setEdition(downloadEdition);
			downloader.setEditionDataSource(editionDataSource);
			downloader.setContext(context);
			
			downloader.setProgressListener(new PS_PDFRetrieverFull.ProgressListener()
			{
			    // Runs on the UI thread through onProgressUpdate; each value is saved to the
			    // database and broadcast to the db listeners.
			    public void updateProgress(Integer progress)
			    {
			        if (currentDownloadListener != null)
			        {
			        	currentDownloadListener.progressUpdate(progress);
			        }
			        
			        editionDataSource.setDownloadProgress(downloadEdition.guid, progress);
					notifiyDataChanged();
			    }
			    
			    public void finished()
			    {
			        if (currentDownloadListener != null)
			        {
			        	currentDownloadListener.finished();
			        }

			        // The database is marked finished and downloader cleared by downloadFinished
			        // before tryStartDownload; otherwise doDownload would still see this task and
			        // refuse to start the next edition.
			        editionDataSource.notifyDownloadFinished(downloadEdition.guid);
			        downloadFinished(downloadEdition.guid);
					notifiyDataChanged();
					tryStartDownload();
			    }
			    
			    public void interupted()
			    {
			        if (currentDownloadListener != null)
			        {
			        	currentDownloadListener.cancelled();
			        }
			        
			        // Both a cancel and a failed fetch come here, so the edition is paused in the
			        // database before the queue moves on.
			        editionDataSource.pauseDownload(downloadEdition.guid);
			        downloadInterupted();
					notifiyDataChanged();
					tryStartDownload(); //Continues with queue
			    }
			});
					
			// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
			// waiting behind them on the serial executor.
			downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			downloadStarted(downloadEdition.guid);
			savedEditions = editionDataSource.getEditions();
			notifiyDataChanged();
		}
	}
	
	public void downloadEdition(final PS_Edition edition, final Context context)
	{
		downloadEdition(edition, context, false);
	}
	
	public void downloadEdition(final PS_Edition edition, final Context context, boolean accessGranted)
	{
		// Without a network only a toast is shown and nothing is queued.
		if (application.isNetworkAvailable())
		{
			if (accessGranted)
			{
				doDownloadEdition(edition);
			}
			else
			{
				//Subscriptions
					application.requestDownloadPermission(context, edition.pubguid, edition.editionguid, new PS_SubscriptionManager.AllowAccessListener()
					{
						@Override
						public void allowAccess() 
						{
							doDownloadEdition(edition);
						}
	
						@Override
						public void denied() 
						{
							application.accessDenied(context);
						}
					});
					
			}
		}
		else
		{
			Toast.makeText(context, application.getLanguage().nonetworkconnection, 1000).show();
		}
	}
	
	private void doDownloadEdition(final PS_Edition edition)
	{
		// An edition already in the database is not created again: states 4 and 2 only show a
		// toast, state 1 is resumed and started with access already granted, and any other state
		// does nothing.
		PS_EditionModel thisEdition = editionDataSource.getEdition(edition.editionguid);
		
		if (thisEdition != null)
		{
			if (thisEdition.download_state == 4 || thisEdition.download_state == 2 || thisEdition.download_state == 2)
			{
				Toast.makeText(context, application.getLanguage().editionalreadyindownloads, 1000).show();
			}
			else if (thisEdition.download_state == 1)
			{
				Toast.makeText(context, application.getLanguage().downloadwillberesumed, 1000).show();
				editionDataSource.resumeDownload(thisEdition.guid);
				// downloadEdition has already checked access, so the permission step is skipped;
				// doDownload still ignores this if another task is running.
				tryStartDownload(thisEdition, true);
			}
		}
		else
		{
			// A new edition is recorded with its page count parsed from the pages string, where a
			// non-numeric value throws NumberFormatException. The queue is then started, which
			// picks the first eligible entry, not necessarily this one.
			application.trackDownload(edition.pubguid, edition.editionguid);
			Toast.makeText(context, application.getLanguage().editionaddedtodownloadqueue, 1000).show();
			editionDataSource.createEdition(edition.editionguid, edition.pubguid, Integer.parseInt(edition.pages), edition.name);
			savedEditions = editionDataSource.getEditions();
			notifiyDataChanged();
			tryStartDownload();
		}
	}
	
	/**
	 * Finds the saved edition with the given guid that has not completed downloading.
	 */
	protected PS_EditionModel getEditionToDownload(String guid)
	{
		for (PS_EditionModel editionModel : savedEditions.values())
		{
			// Matching here is case-sensitive, while cancelDownload and pauseEdition compare guids
			// ignoring case.
			if (editionModel.guid.equals(guid) && editionModel.download_state < 4)
			{
				return editionModel;
			}
		}
		
		return null;
	}
	
	/**
	 * Finds the first saved edition that is neither completed nor paused.
	 */
	protected PS_EditionModel getEditionToDownload()
	{
		for (PS_EditionModel editionModel : savedEditions.values()) 
		{
		    // With an empty map, or every entry at state 4 or above or at state 1, this returns
		    // null and the queue stops.
		    if (editionModel.download_state < 4 && editionModel.download_state != 1 )
			{
		    	return editionModel;
			}
		}
		
		return null;
	}
	
	public void cancelDownload(String downloadIssueGuid)
	{
		// Every branch deletes the edition; only the active one is cancelled first.
		if (downloader != null)
		{
			if (downloader.getEditionGuid().equalsIgnoreCase(downloadIssueGuid))
			{
				// cancel(false) does not interrupt the worker thread; the read loop stops at its
				// next isCancelled check. The row is deleted right away, before the task's
				// onCancelled callback runs on the UI thread.
				downloader.cancel(false);
				deleteEdition(downloadIssueGuid);
			}
			else //Item in queue other than active
			{
				deleteEdition(downloadIssueGuid);
			}
		}
		else
		{
			deleteEdition(downloadIssueGuid);
		}
	}
	
	public void deleteEdition(String editionGuid)
	{
		editionDataSource.deleteEdition(editionGuid);
		savedEditions = editionDataSource.getEditions();  
		notifiyDataChanged();
		editionDeleted(editionGuid);
	}
	
	public void pauseEdition(String downloadIssueGuid)
	{
		if (downloader != null)
		{
			if (downloader.getEditionGuid().equalsIgnoreCase(downloadIssueGuid))
			{
				// cancel(true) also interrupts the worker thread; the pause written below happens
				// at once, and onCancelled later pauses the edition again and moves the queue on.
				downloader.cancel(true);
				pauseQueuedItem(downloadIssueGuid);
			}
			else //Item in queue other than active
			{
				pauseQueuedItem(downloadIssueGuid);
			}
		}
		else
		{
			pauseQueuedItem(downloadIssueGuid);
		}
		
		savedEditions = editionDataSource.getEditions();  
		notifiyDataChanged();
	}
	
	protected void pauseQueuedItem(String downloadIssueGuid)
	{
		editionDataSource.pauseDownload(downloadIssueGuid);
		savedEditions = editionDataSource.getEditions();  
	}
	
	public void pauseDownload(String editionGuid)
	{
		editionDataSource.pauseDownload(editionGuid);
		savedEditions = editionDataSource.getEditions();  
	}
	
	protected void notifiyDataChanged()
	{
		// Called in insertion order with no detail of what changed.
		for (PS_Sollario.GenericListener dbLlistener : dbListeners.values()) 
		{
			dbLlistener.finished();
		}
	}
	
	public void addDbListener(String Key, PS_Sollario.GenericListener dbListener)
	{
		dbListeners.put(Key, dbListener);
	}
	
	public void removeDbListener(String key)
	{
		dbListeners.remove(key);
	}
	
	protected void prepareNextDownload()
	{
		// Clearing downloader is what lets doDownload start another task.
		downloader = null;
		savedEditions = editionDataSource.getEditions();  
	}
	
	protected void downloadFinished(String nguid)
	{
		for (EditionsListener editionsListener : editionsListeners) 
		{
			editionsListener.editionFinished(nguid);
		}
		
		prepareNextDownload();
	}
	
	protected void downloadInterupted()
	{
		prepareNextDownload();
	}
	
	protected void editionDeleted(String nguid)
	{
		for (EditionsListener editionsListener : editionsListeners) 
		{
			editionsListener.editionDeleted(nguid);
		}
	}
	
	protected void downloadStarted(String nguid)
	{
		for (EditionsListener editionsListener : editionsListeners) 
		{
			editionsListener.downloadStarted(nguid);
		}
	}
	
	public void savePage(String pageguid, String eid, String pid, int pnum, String name)
	{
		PS_PageModel page = editionDataSource.getPage(pageguid);
		
		// A page is stored only once per pageguid; a repeat only shows a toast. Unlike deletePage,
		// this does not notify the db listeners.
		if (page == null)
		{
			editionDataSource.createPage(pageguid, eid, pid, pnum, name);
			Toast.makeText(context, application.getLanguage().pageaddedtodownloads, 1000).show();
		}
		else
		{
			Toast.makeText(context, application.getLanguage().pagealreadyindownloads, 1000).show();
		}
	}
	
	public void deletePage(String pageguid)
	{
		editionDataSource.deletePage(pageguid);
		Toast.makeText(context, application.getLanguage().pagedeleted, 1000).show();
		notifiyDataChanged();
	}

	public void setContext(Context context)
	{
		// Affects later toasts, permission requests and new tasks; a running task keeps the
		// context it was given.
		this.context = context;
	}
	
	public void addEditionListener(EditionsListener editionListener)
	{
		editionsListeners.add(editionListener);
	}
	
	public void removeEditionListener(EditionsListener editionListener)
	{
		editionsListeners.remove(editionListener);
	}
	
	public void removeAll()
	{
		// While a task runs, deletion is deferred to the cancelled task's callback through
		// clearMode; when idle everything is removed at once.
		if (downloader != null)
		{
			clearMode = true;
			downloader.cancel(true);
		}
		else
		{
			doRemoveAll();
		}
	}
	
	private void doRemoveAll()
	{
		editionDataSource.removeAll();
		savedEditions = editionDataSource.getEditions();
		notifiyDataChanged();
	}
}
