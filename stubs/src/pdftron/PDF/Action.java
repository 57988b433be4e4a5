// Stand-in for PDFTron's Action (the commercial PDF viewer can't be had here): a PDFBox URI action.
package pdftron.PDF;

import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;

public class Action {

	final PDActionURI action = new PDActionURI();

	public static Action createURI(PDFDoc doc, String uri) {
		Action a = new Action();
		a.action.setURI(uri);
		return a;
	}
}
