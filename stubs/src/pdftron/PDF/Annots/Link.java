// Stand-in for PDFTron's Annots.Link (the commercial PDF viewer can't be had here): a PDFBox link
// annotation over a rectangle, carrying its action.
package pdftron.PDF.Annots;

import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;

import pdftron.PDF.Action;
import pdftron.PDF.Annot;
import pdftron.PDF.PDFDoc;
import pdftron.PDF.Rect;

public class Link extends Annot {

	private Link(PDAnnotationLink link, Rect rect) {
		super(link, rect);
	}

	/**
	 * doc is ignored; PDFTron's create builds the link inside that document.
	 */
	public static Link create(PDFDoc doc, Rect rect, Action action) {
		PDAnnotationLink link = new PDAnnotationLink();
		link.setAction(pdAction(action));
		return new Link(link, rect);
	}
}
