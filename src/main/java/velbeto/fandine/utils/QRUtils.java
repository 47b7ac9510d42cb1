package velbeto.fandine.utils;

import velbeto.fandine.FanDineApplication;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

/**
 * Builds QR code bitmaps sized to the current screen.
 */
public class QRUtils {


	/** Makes a square QR code for given content, sized to 3/4 of the smaller screen dimension.
	 * <p>
	 * Returns null if the content is null or the QR code could not be built.</p>

	 * @param content - text content.
	 */
	public static Bitmap makeQR(String content) {
		if (content == null) {
			return null;
		}
		Bitmap bitmap;
		WindowManager manager = (WindowManager) FanDineApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point();
		manager.getDefaultDisplay().getSize(point);
		int width = point.x;
		int height = point.y;
		int smallerDimension = width < height ? width : height;
		// A 1080x1920 screen gives 1080 * 3 / 4 = 810 pixels per side.
		smallerDimension = smallerDimension * 3 / 4;
		QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(content,
			null,
			"TEXT_TYPE",
			BarcodeFormat.QR_CODE.toString(),
			smallerDimension);
		try {
			bitmap = qrCodeEncoder.encodeAsBitmap();
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

}
