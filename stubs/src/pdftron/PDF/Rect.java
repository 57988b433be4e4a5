// Stand-in for PDFTron's Rect (the commercial PDF viewer can't be had here): a rectangle in page
// points from (x1, y1) to (x2, y2), kept as a PDFBox rectangle.
package pdftron.PDF;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class Rect {

	final PDRectangle box;

	public Rect(double x1, double y1, double x2, double y2) {
		box = new PDRectangle((float) x1, (float) y1, (float) (x2 - x1), (float) (y2 - y1));
	}
}
