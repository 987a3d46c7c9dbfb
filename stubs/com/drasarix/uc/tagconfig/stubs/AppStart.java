/*
 * The app's start, with one stand-in tag in range: launches it as Android would (AndroidHost),
 * prints the main screen's texts and which controls are enabled, and writes a PNG of the window
 * to target/main-screen.png. Run it with: mvn test -Dtest=AppStart
 */
package com.drasarix.uc.tagconfig.stubs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		new StandInTag("Tag-01", "00:11:22:33:44:55");
		Activity activity = AndroidHost.launchApp().get();
		View root = activity.getWindow().getDecorView();
		print(root.findViewById(android.R.id.content));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window written to target/main-screen.png");
	}

	private static void print(View view) {
		if (view instanceof ViewGroup && !(view instanceof Spinner)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
			return;
		}
		String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? "\"" + ((TextView) view).getText() + "\""
				: view instanceof Spinner ? "\"" + ((Spinner) view).getSelectedItem() + "\"" : "";
		System.out.println(id + " " + text + (view.isEnabled() ? " enabled" : " disabled"));
	}
}
