// Stand-in for PDFTron's PDFNetException (the commercial PDF viewer can't be had here): the error
// the stand-in's document and viewer calls report.
package pdftron.Common;

public class PDFNetException extends Exception {

	public PDFNetException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
