/*
 * Builds one activity the way the app would meet it and records what it shows. First the data
 * folder is emptied and the StartService binding is registered. Then the class is resolved, and
 * the activity is run to resumed and laid out. Its decor view is drawn into a bitmap, and print
 * walks the same view tree. Device.prepare has to come first because the application loads lazily
 * and must find its folder when it starts.
 */
package com.dordenia.android.vplfree;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, as the README says: FirstActivity, or the activity named by
 * -Dactivity=NAME, then writes a PNG of its screen to target/screen-NAME.png and prints its view
 * tree. Not one of the tests (its name keeps it out of a plain "mvn test").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {

	@Test
	public void start() throws Exception {
		Device.startService(Device.prepare());
		String name = System.getProperty("activity", "FirstActivity");
		Class<?> type;
		try {
			// A bare name is looked up in the root package first and then in ui. A name found in
			// neither ends the run with the second lookup's ClassNotFoundException.
			type = Class.forName("com.dordenia.android.vplfree." + name);
		} catch (ClassNotFoundException e) {
			type = Class.forName("com.dordenia.android.vplfree.ui." + name);
		}
		// asSubclass throws ClassCastException for a class that is not an Activity. setup runs
		// create, start, resume and makes the window visible, so the root view has a laid-out size
		// below.
		Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class)).setup().get();
		View root = activity.getWindow().getDecorView().getRootView();
		// The bitmap takes the root's own width and height. createBitmap throws if either is zero.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The path is relative to the working directory, so FileOutputStream fails unless a target
		// folder exists there.
		String png = "target/screen-" + name + ".png";
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen of " + type.getName() + ": " + png);
		print(root, "");
	}

	/**
	 * Prints depth-first, one line per view, adding two spaces of indent per level. Each line
	 * holds the class name, then #id if set, quoted text for a TextView, and the visibility.
	 */
	private static void print(View view, String indent) {
		String id = "";
		if (view.getId() != View.NO_ID) {
			try {
				// Ids with no resource entry, such as generated ones, are printed as their number.
				id = view.getResources().getResourceEntryName(view.getId());
			} catch (Resources.NotFoundException e) {
				id = String.valueOf(view.getId());
			}
		}
		// Any visibility other than VISIBLE or INVISIBLE prints as gone.
		String visibility = view.getVisibility() == View.VISIBLE ? "visible"
				: view.getVisibility() == View.INVISIBLE ? "invisible" : "gone";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id)
				+ text + " [" + visibility + "]");
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i), indent + "  ");
		}
	}
}
