package com.zendevia.alarmlocation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendevia.alarmlocation.service.GeotaskerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import stub.wifi4free.HotspotServer;

/**
 * The README's start: Robolectric, the app's host here, launches what the manifest's launcher
 * intent resolves to, with the service and the hotspot server stand-in running, prints the texts of the first
 * screen and saves it as target/start-screen.png. Not one of the tests (run by name only).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		// Stopped in finally, so a failing start still frees the port.
		HotspotServer server = new HotspotServer(HotspotServer.PORT, HotspotServer.DATA_FILE).start();
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			// Resolved from the manifest, so no activity is named here.
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
			Class<? extends Activity> start = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(start, launcher).setup().get();
			// the host runs the service that the app asked for
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			// The service is built from the intent the app sent, with flags 0 and start id 1.
			Robolectric.buildService(GeotaskerService.class, service).create().startCommand(0, 1);
			idle();
			System.out.println("Started " + start.getName() + " and " + service.getComponent().getShortClassName());
			View screen = activity.getWindow().getDecorView();
			printTexts(screen);
			// Laid out at exactly 480×800, so the bitmap holds the whole screen at that size.
			screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			screen.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			// Drawing gives real pixels only under the NATIVE graphics mode set on the class.
			screen.draw(new Canvas(bitmap));
			// target/ must already exist, or FileOutputStream throws.
			try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: target/start-screen.png");
		} finally {
			server.stop();
		}
	}

	private static void printTexts(View view) {
		// Hidden views and their children print nothing, and empty texts are skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
