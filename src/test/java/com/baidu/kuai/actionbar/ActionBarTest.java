/*
 * Robolectric test that the action bar's TextAction and ImageAction write what their setters
 * receive onto the view each one wraps.
 */
package com.baidu.kuai.actionbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvedor.KXSForDeliver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionBarTest {

	/** TextAction writes text and string resources to its TextView; ImageAction a drawable resource and a drawable to its ImageView. */
	@Test
	public void actionsSetTheirViews() {
		Context context = RuntimeEnvironment.getApplication();
		TextAction text = new TextAction(new TextView(context));
		text.setText("接单");
		assertEquals("接单", text.getView().getText().toString());
		// A string resource id must be resolved through the context, so the expected text is
		// looked up the same way.
		text.setText(android.R.string.ok);
		assertEquals(context.getString(android.R.string.ok), text.getView().getText().toString());

		ImageAction image = new ImageAction(new ImageView(context));
		image.setImage(R.drawable.icon);
		// A drawable set from a resource cannot be compared by identity, so its shadow's recorded
		// resource id is checked; a drawable object must arrive unchanged.
		assertEquals(R.drawable.icon, shadowOf(image.getView().getDrawable()).getCreatedFromResId());
		ColorDrawable drawable = new ColorDrawable(0xff00ff00);
		image.setImage(drawable);
		assertSame(drawable, image.getView().getDrawable());
	}
}
