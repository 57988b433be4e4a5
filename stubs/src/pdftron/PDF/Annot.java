// Stand-in for PDFTron's Annot (the commercial PDF viewer can't be had here): a PDFBox annotation
// with its border style (the /BS dictionary).
package pdftron.PDF;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;

import java.util.Arrays;

public class Annot {

	protected final PDAnnotation annot;

	protected Annot(PDAnnotation annot, Rect rect) {
		this.annot = annot;
		annot.setRectangle(rect.box);
	}

	public BorderStyle getBorderStyle() {
		COSDictionary bs = annot.getCOSObject().getCOSDictionary(COSName.BS);
		return new BorderStyle(bs != null ? new PDBorderStyleDictionary(bs) : new PDBorderStyleDictionary());
	}

	public void setBorderStyle(BorderStyle bs) {
		annot.getCOSObject().setItem(COSName.BS, bs.style);
	}

	protected static PDAction pdAction(Action action) {
		return action.action;
	}

	/** Only the RGB colours the callers give (3 components) are taken. */
	protected static PDColor pdColor(ColorPt colour, int components) {
		return new PDColor(Arrays.copyOf(colour.components, components), PDDeviceRGB.INSTANCE);
	}

	public static class BorderStyle {
		final PDBorderStyleDictionary style;

		BorderStyle(PDBorderStyleDictionary style) {
			this.style = style;
		}

		public void setWidth(double width) {
			style.setWidth((float) width);
		}
	}
}
