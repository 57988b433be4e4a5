/*
 * Feeds a list of downloaded content in one of two modes: editions held in an IndexedHashMap, or
 * saved single pages held in an ArrayList, with editionMode choosing which one backs getCount and
 * getView. Each row inflates one layout whose ViewFlipper shows either a progress panel or a read
 * panel. Its buttons are rewired on every bind to call back into the downloads module, the
 * application's download manager or the edition launcher. Delete and cancel actions go through a
 * confirmation dialog first. destroy drops every reference, so no other method may be called
 * afterwards.
 */
package com.sollario.android.reader.framework.activities.tabs.downloads.module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.IndexedHashMap;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.sql.models.PS_EditionModel;
import com.sollario.android.reader.framework.sql.models.PS_PageModel;

import java.util.ArrayList;

public class PS_SavedAdapter extends BaseAdapter {

	/**
	 * Defaults to edition mode; when false, getCount and getView read savedPages instead of
	 * editions, though getItem still reads editions.
	 */
	private boolean editionMode = true;
	private Context context;
	private IndexedHashMap<String, PS_EditionModel> editions;
	private ArrayList<PS_PageModel> savedPages;
	private PS_Application application;
	private PS_DownloadsModule module;
	private Resources res;

	/**
	 * Stores the given collections by reference, so changes the caller makes to them show up on
	 * the next bind, and destroy empties the caller's savedPages list.
	 */
	public PS_SavedAdapter(Context context, IndexedHashMap<String, PS_EditionModel> editions, ArrayList<PS_PageModel> savedPages, PS_Application replicApplication, PS_DownloadsModule module) {
		this.context = context;
		this.editions = editions;
		this.savedPages = savedPages;
		this.application = replicApplication;
		this.module = module;
		this.res = context.getResources();
	}

	/**
	 * Releases every held reference and empties savedPages in place; any later getCount or getView
	 * call would reach a null field.
	 */
	public void destroy() {
		module = null;
		context = null;
		editions = null;
		if (savedPages != null) {
			savedPages.clear();
			savedPages = null;
		}
		application = null;
		res = null;
	}

	public void setEditionMode(final boolean editionMode) {
		this.editionMode = editionMode;
	}

	public IndexedHashMap<String, PS_EditionModel> getEditions() {
		return editions;
	}

	public void setEditions(IndexedHashMap<String, PS_EditionModel> editions) {
		this.editions = editions;
	}

	@Override
	public int getCount() {
		// Must match the mode getView uses, otherwise rows would index past the end of the
		// collection in use.
		return editionMode ? editions.size() : savedPages.size();
	}

	@Override
	public PS_EditionModel getItem(int position) {
		// Returns null for positions past the edition count, which can happen in page mode where
		// the count comes from savedPages.
		return (position < editions.size() ? editions.getByIndex(position) : null);
	}

	public PS_PageModel getPage(int position) {
		return savedPages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows are not told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep the tags, texts, listeners and flipper child from their previous
		// item, which is why every branch below sets them again.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.ps_download_list_item, parent, false);

		ViewFlipper switcher = (ViewFlipper) convertView.findViewById(R.id.downloads_list_switcher);

		// Colours are applied on each bind because a recycled row is not reinflated.
		setUpTextViews((ViewGroup) convertView);

		if (editionMode) {
			final PS_EditionModel thisEdition = getItem(position);

			// The flipper carries the edition and publication guids as tags keyed by string
			// resource ids, for code that reads them back from the view.
			switcher.setTag(R.string.ps_eid_tag, thisEdition.guid);
			switcher.setTag(R.string.ps_pid_tag, thisEdition.pubGuid);

			TextView tv = null;

			tv = (TextView) convertView.findViewById(R.id.downloads_list_edition_name);
			tv.setText(thisEdition.name);

			tv = (TextView) convertView.findViewById(R.id.downloads_list_edition_pages);
			tv.setText(thisEdition.pageCount + " " + application.getLanguage().pages);

			ImageView iv = (ImageView) convertView.findViewById(R.id.download_list_item_thumb);

			// Thumbnail request for the whole edition, keyed on its guid at a fixed height of 150;
			// the page branch also adds the page number.
			String thumb = "http://images.example/get_image.aspx?h=150&eid=" + thisEdition.guid;

			application.getImageManager().loadImage(iv, thumb);

			setUpButtons((ViewGroup) convertView, thisEdition.pubGuid, thisEdition.guid);

			// State 4 shows flipper child 1, the read panel; every other state shows child 0 with
			// progress, status and pause controls, which are filled in only for states 0, 1 and 2.
			switch (thisEdition.download_state) {
				case 4: {
					switcher.setDisplayedChild(1);
				}
				break;
				default: {
					switcher.setDisplayedChild(0);

					final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.download_progress_bar);
					final TextView statusText = (TextView) convertView.findViewById(R.id.download_list_item_status);
					final Button pauseButton = (Button) convertView.findViewById(R.id.download_list_item_pause_button);

					// Reset first, since a recycled bar may still be indeterminate from an earlier
					// queued row.
					progressBar.setIndeterminate(false);

					switch (thisEdition.download_state) {
						// State 0: the button pauses and the status reads queued.
						case 0: {
							//--PAUSE BUTTON--//
							pauseButton.setText(application.getLanguage().pause);
							pauseButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									module.pauseDownload(thisEdition.guid);
								}
							});

							//--PROGRESS BAR--//
							if (thisEdition.downloadProgress > -1) {
								// Reached only when downloadProgress is 0 or more, read as a
								// percentage: 37 fills the bar to 37 of 100, while -1 falls to the
								// spinning bar below.
								progressBar.setMax(100);
								progressBar.setProgress(thisEdition.downloadProgress);
							} else {
								progressBar.setIndeterminate(true);
							}


							//--TEXT VIEW--/
							statusText.setText(application.getLanguage().queued);
						}
						break;
						// State 1: the same button resumes instead, and the bar keeps the last
						// known percentage.
						case 1: {
							//--PAUSE BUTTON--//
							pauseButton.setText(application.getLanguage().resume);
							pauseButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									module.resumeDownload(thisEdition.guid);
								}
							});

							//--PROGRESS BAR--//
							progressBar.setMax(100);
							progressBar.setProgress(thisEdition.downloadProgress);


							//--TEXT VIEW--//
							statusText.setText(application.getLanguage().paused);
						}
						break;
						// State 2: like state 0, but the status reads downloading and the progress
						// is always drawn as a value.
						case 2: {
							//--PAUSE BUTTON--//
							pauseButton.setText(application.getLanguage().pause);
							pauseButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									module.pauseDownload(thisEdition.guid);
								}
							});

							//--PROGRESS BAR--//
							progressBar.setMax(100);
							progressBar.setProgress(thisEdition.downloadProgress);


							//--TEXT VIEW--//
							statusText.setText(application.getLanguage().downloading);
						}
						break;
					}

				}
				break;
			}
		} else {
			// Page rows always show flipper child 1, so the progress controls are never visible in
			// this mode.
			switcher.setTag(R.string.ps_eid_tag, savedPages.get(position).eguid);
			switcher.setTag(R.string.ps_pid_tag, savedPages.get(position).pubGuid);
			switcher.setDisplayedChild(1);
			final PS_PageModel thisPage = savedPages.get(position);
			setUpButtonsForPage((ViewGroup) convertView, thisPage.page, thisPage.guid, thisPage.eguid, thisPage.pubGuid);

			TextView tv = null;

			tv = (TextView) convertView.findViewById(R.id.downloads_list_edition_name);
			tv.setText(thisPage.name);

			tv = (TextView) convertView.findViewById(R.id.downloads_list_edition_pages);
			// The "Page" label is a fixed string, unlike the edition branch, which takes its word
			// from the application language.
			tv.setText("Page " + thisPage.page);

			ImageView iv = (ImageView) convertView.findViewById(R.id.download_list_item_thumb);
			String thumb = "http://images.example/get_image.aspx?h=150&eid=" + thisPage.eguid + "&pnum=" + thisPage.page;
			application.getImageManager().loadImage(iv, thumb);
		}
		return convertView;
	}

	/**
	 * All three labels take the application's text colour in both modes.
	 */
	private void setUpTextViews(ViewGroup convertView) {
		TextView tv = null;
		tv = (TextView) convertView.findViewById(R.id.download_list_item_status);
		tv.setTextColor(application.getTextColor());

		tv = (TextView) convertView.findViewById(R.id.downloads_list_edition_name);
		tv.setTextColor(application.getTextColor());
		tv = (TextView) convertView.findViewById(R.id.downloads_list_edition_pages);
		tv.setTextColor(application.getTextColor());
	}

	/**
	 * Binds the read, cancel and delete buttons of an edition row; the listeners capture pid and
	 * eid, so each bind replaces the listeners left by the row's previous item.
	 */
	private void setUpButtons(ViewGroup convertView, final String pid, final String eid) {
		Button btn;

		//--READ--//

		View.OnClickListener readListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the publication guid, then the edition guid, in the order they were given
				// to this method.
				application.launchEdition(context, pid, eid);
			}
		};
		btn = (Button) convertView.findViewById(R.id.download_list_item_read_btn);
		btn.setOnClickListener(readListener);
		btn.setText(application.getLanguage().read);

		//--CANCEL--//
		View.OnClickListener cancelListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				// Not cancelable, so the dialog closes only through Yes, which cancels the
				// download through the application's download manager, or through the cancel
				// button.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(application.getLanguage().cancelanddeletethusedition + "?")
						.setCancelable(false)
						.setPositiveButton(application.getLanguage().yes,
								new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, final int id) {
										dialog.cancel();
										application.getDownloadManager().cancelDownload(eid);
									}
								})
						.setNegativeButton(application.getLanguage().cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, final int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		};

		btn = (Button) convertView.findViewById(R.id.download_list_item_cancel_btn);
		btn.setOnClickListener(cancelListener);
		btn.setText(application.getLanguage().cancel);


		//--DELETE--//
		View.OnClickListener deleteListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// Delete confirmation: Yes hands the edition guid to the module's deleteEdition;
				// the other button only closes the dialog.
				builder.setMessage(application.getLanguage().deletethisedition + "?")
						.setCancelable(false)
						.setPositiveButton(application.getLanguage().yes, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.cancel();
								module.deleteEdition(eid);
							}
						})
						.setNegativeButton(application.getLanguage().cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, final int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		};
		btn = (Button) convertView.findViewById(R.id.download_list_delete_button);
		btn.setOnClickListener(deleteListener);
		btn.setText(application.getLanguage().delete);

	}

	/**
	 * Binds read and delete for a saved page; the cancel button is left untouched, and delete is
	 * keyed on the page's own guid rather than its edition.
	 */
	private void setUpButtonsForPage(ViewGroup convertView, final int pnum, final String pageGuid, final String eid, final String pid) {
		Button btn;

		//--READ--//

		View.OnClickListener readListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the page's edition at page pnum through the four-argument launchEdition
				// overload.
				application.launchEdition(context, eid, pid, pnum);
			}
		};
		btn = (Button) convertView.findViewById(R.id.download_list_item_read_btn);
		btn.setOnClickListener(readListener);
		btn.setText(application.getLanguage().read);

		//--DELETE--//
		View.OnClickListener deleteListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(application.getLanguage().deletethispage + "?")
						.setCancelable(false)
						.setPositiveButton(application.getLanguage().yes, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.cancel();
								module.deletePage(pageGuid);
							}
						})
						.setNegativeButton(application.getLanguage().cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, final int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		};
		btn = (Button) convertView.findViewById(R.id.download_list_delete_button);
		btn.setOnClickListener(deleteListener);
		btn.setText(application.getLanguage().delete);

	}

	/**
	 * Returns the same list the adapter reads, not a copy, so edits to it change what the next
	 * bind shows.
	 */
	public ArrayList<PS_PageModel> getSavedPages() {
		return savedPages;
	}

	/**
	 * Replaces the backing list without clearing the old one.
	 */
	public void setSavedPages(ArrayList<PS_PageModel> savedPages) {
		this.savedPages = savedPages;
	}
}
