// Stand-in for PDFTron's Annots.Square (the commercial PDF viewer can't be had here): a PDFBox
// square annotation with border colour, interior colour and opacity.
package pdftron.PDF.Annots;

import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquareCircle;

import pdftron.PDF.Annot;
import pdftron.PDF.ColorPt;
import pdftron.PDF.PDFDoc;
import pdftron.PDF.Rect;

public class Square extends Annot {

	private final PDAnnotationSquareCircle square;

	private Square(PDAnnotationSquareCircle square, Rect rect) {
		super(square, rect);
		this.square = square;
	}

	/**
	 * doc is ignored; PDFTron's create builds the square inside that document.
	 */
	public static Square create(PDFDoc doc, Rect rect) {
		return new Square(new PDAnnotationSquareCircle(PDAnnotationSquareCircle.SUB_TYPE_SQUARE), rect);
	}

	public void setColor(ColorPt colour, int components) {
		square.setColor(pdColor(colour, components));
	}

	public void setInteriorColor(ColorPt colour, int components) {
		square.setInteriorColor(pdColor(colour, components));
	}

	public void setOpacity(double opacity) {
		square.setConstantOpacity((float) opacity);
	}
}
