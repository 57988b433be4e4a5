// Stand-in for PDFTron's ColorPt (the commercial PDF viewer can't be had here): colour components
// from 0 to 1.
package pdftron.PDF;

import pdftron.Common.PDFNetException;

public class ColorPt {

	final float[] components;

	/**
	 * Holds three components, where PDFTron's ColorPt holds four.
	 */
	public ColorPt(double r, double g, double b) throws PDFNetException {
		components = new float[] { (float) r, (float) g, (float) b };
	}
}
