// Stand-in for PDFTron's Page (the commercial PDF viewer can't be had here): one page of a
// PDFBox document; sizes in points, annotations added to the page's annotation list.
package pdftron.PDF;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

import java.io.IOException;
import java.util.List;

import pdftron.Common.PDFNetException;

public class Page {

	private final PDPage page;

	Page(PDPage page) {
		this.page = page;
	}

	public double getPageWidth() throws PDFNetException {
		return page.getCropBox().getWidth();
	}

	public double getPageHeight() throws PDFNetException {
		return page.getCropBox().getHeight();
	}

	public void annotPushBack(Annot annot) throws PDFNetException {
		try {
			List<PDAnnotation> annots = page.getAnnotations();
			annots.add(annot.annot);
			page.setAnnotations(annots);
		} catch (IOException e) {
			throw new PDFNetException(e);
		}
	}
}
