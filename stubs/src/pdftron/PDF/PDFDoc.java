// Stand-in for PDFTron's PDFDoc (the commercial PDF viewer can't be had here): a PDF document
// read with Apache PDFBox.
package pdftron.PDF;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.IOException;
import java.io.InputStream;

import pdftron.Common.PDFNetException;

public class PDFDoc {

	final PDDocument pdf;

	public PDFDoc(InputStream in) throws PDFNetException {
		try {
			pdf = PDDocument.load(in);
		} catch (IOException e) {
			throw new PDFNetException(e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/** Pages count from 1. */
	public Page getPage(int pnum) {
		return new Page(pdf.getPage(pnum - 1));
	}

	/**
	 * Package-private here, whereas PDFTron's PDFDoc.close is public.
	 */
	void close() {
		try {
			pdf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
