// Stand-in for PDFTron's PDFNet (the commercial PDF viewer can't be had here). The stand-in's
// document work is done by Apache PDFBox, which needs neither a licence key nor set-up.
package pdftron.PDF;

import android.content.Context;

public class PDFNet {

	public static void initialize(Context context, String licenseKey) {
	}

	public static void terminate() {
	}
}
