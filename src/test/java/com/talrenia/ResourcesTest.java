/*
 * Checks every nested R class except styleable: each field's value must equal the id the packaged
 * resources return for that name and type, and more than 300 must be found.
 */
package com.talrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;

/** The resources that aapt packs keep the ids that the committed R.java gives them. */
public class ResourcesTest extends AppHost {

	@Test
	public void everyResourceHasTheIdThatRGivesIt() throws Exception {
		Resources res = app.getResources();
		int checked = 0;
		for (Class<?> type : R.class.getClasses()) {
			// styleable holds int arrays and attribute indices, not resource ids.
			if (type == R.styleable.class) {
				continue;
			}
			for (Field field : type.getFields()) {
				// getIdentifier returns 0 for an unknown name; such fields are skipped.
				int found = res.getIdentifier(field.getName(), type.getSimpleName(), app.getPackageName());
				if (found != 0) {
					assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), found);
					checked++;
				}
			}
		}
		assertTrue("only " + checked + " resources found", checked > 300);
	}
}
