// Stand-in for PDFTron's PDFViewCtrl (the commercial PDF viewer can't be had here). A plain View that
// draws no pages: it holds the document, streams one from a URL into a cache file (then reports each
// page as downloaded), keeps the current page and reports page changes. Presentation mode 5 shows the
// first page alone and then pairs (2-3, 4-5, ...); other modes show one page at a time.
package pdftron.PDF;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import pdftron.Common.PDFNetException;

public class PDFViewCtrl extends View {

	public interface PageChangeListener {
		void onPageChange(int oldPage, int newPage, int state);
	}

	/** type 0: page pnum has been downloaded, pagesDownloaded of pageCount so far. */
	public interface DocumentDownloadListener {
		void onDownloadEvent(int type, int pnum, int pagesDownloaded, int pageCount);
	}

	public interface ToolManager {
	}

	private PDFDoc doc;
	private int currentPage = 0;
	// The page asked for while a streamed document is still on its way
	private int pendingPage = 1;
	private int presentationMode = 1;
	private PageChangeListener pageChangeListener;
	private DocumentDownloadListener downloadListener;
	private AsyncTask<Void, Void, PDFDoc> download;

	public PDFViewCtrl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Settings for drawing, which this stand-in does not do
	public void setUseThumbView(boolean use, boolean lowRes) {
	}

	public void setPageSpacing(int horizontal, int vertical, int horizontalPad, int verticalPad) {
	}

	public void setZoomLimits(int type, double min, double max) {
	}

	public void setBuiltInPageSlidingSpeed(int speed, int duration) {
	}

	public void setAntiAliasing(boolean on) {
	}

	public void setCaching(boolean on) {
	}

	public void setPageViewMode(int mode) {
	}

	public void setToolManager(ToolManager toolManager) {
	}

	/**
	 * pause and resume do nothing here, while PDFTron's pause and resume stop and restart
	 * rendering.
	 */
	public void pause() {
	}

	public void resume() {
	}

	public void purgeMemory() {
	}

	/**
	 * The transparent flag is ignored, whereas PDFTron's control honours it.
	 */
	public void setClientBackgroundColor(int r, int g, int b, boolean transparent) {
		setBackgroundColor(Color.rgb(r, g, b));
	}

	public void setPagePresentationMode(int mode) {
		presentationMode = mode;
	}

	public void setPageChangeListener(PageChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setDocumentDownloadListener(DocumentDownloadListener listener) {
		downloadListener = listener;
	}

	public void setDoc(PDFDoc doc) {
		closeDoc();
		this.doc = doc;
		currentPage = 1;
	}

	public PDFDoc getDoc() {
		return doc;
	}

	public void closeDoc() {
		if (download != null) {
			download.cancel(true);
			download = null;
		}
		if (doc != null) {
			doc.close();
			doc = null;
		}
		currentPage = 0;
		pendingPage = 1;
	}

	public void destroy() {
		closeDoc();
	}

	/**
	 * Always true once a document is set, since no pages are drawn; visibleOnly is ignored.
	 */
	public boolean isFinishedRendering(boolean visibleOnly) {
		return doc != null;
	}

	/**
	 * Downloads url into cacheFile in the background; once it is there the document opens at the page
	 * asked for meanwhile and each page is reported as downloaded, on the UI thread.
	 */
	public void openURL(final String url, final String cacheFile, String password) throws PDFNetException {
		// password is never used, unlike in PDFTron's openURL.
		closeDoc();
		final URL address;
		try {
			address = new URL(url);
		} catch (MalformedURLException e) {
			throw new PDFNetException(e);
		}
		download = new AsyncTask<Void, Void, PDFDoc>() {
			@Override
			protected PDFDoc doInBackground(Void... params) {
				try {
					HttpURLConnection con = (HttpURLConnection) address.openConnection();
					if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new java.io.IOException("HTTP " + con.getResponseCode() + " for " + url);
					}
					InputStream in = con.getInputStream();
					OutputStream out = new FileOutputStream(cacheFile);
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
					return new PDFDoc(new FileInputStream(cacheFile));
				} catch (Exception e) {
					Log.e("PDFViewCtrl", "openURL " + url + " failed", e);
					return null;
				}
			}

			@Override
			protected void onCancelled(PDFDoc loaded) {
				if (loaded != null) {
					loaded.close();
				}
			}

			@Override
			protected void onPostExecute(PDFDoc loaded) {
				download = null;
				if (loaded != null) {
					doc = loaded;
					currentPage = 1;
					gotoPage(pendingPage);
					int count = loaded.pdf.getNumberOfPages();
					for (int p = 1; p <= count && doc == loaded; p++) {
						if (downloadListener != null) {
							downloadListener.onDownloadEvent(0, p, p, count);
						}
					}
				}
			}
		};
		download.execute();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/** Reports the change (state 1) for any page of the document; other numbers are refused. */
	public boolean gotoPage(int pnum) {
		if (doc == null) {
			pendingPage = pnum;
			return false;
		}
		if (pnum < 1 || pnum > doc.pdf.getNumberOfPages()) {
			return false;
		}
		int old = currentPage;
		currentPage = pnum;
		if (pageChangeListener != null) {
			pageChangeListener.onPageChange(old, pnum, 1);
		}
		return true;
	}

	public boolean gotoFirstPage() {
		return gotoPage(1);
	}

	public boolean gotoLastPage() {
		return doc != null && gotoPage(doc.pdf.getNumberOfPages());
	}

	public boolean gotoNextPage() {
		return gotoPage(presentationMode == 5 ? spreadStart(currentPage) + (currentPage == 1 ? 1 : 2) : currentPage + 1);
	}

	public boolean gotoPreviousPage() {
		int start = spreadStart(currentPage);
		return gotoPage(presentationMode != 5 ? currentPage - 1 : start > 1 ? Math.max(1, start - 2) : 0);
	}

	// First page of the spread that holds pnum: 1 alone, then 2-3, 4-5, ...
	private static int spreadStart(int pnum) {
		return pnum <= 1 ? pnum : pnum - pnum % 2;
	}
}
