/*
 * Checks LanguageStore against the bundled language file through Robolectric's application
 * context. A first open gives 133 languages with icons and no saved pair, and a reopen keeps the
 * last saved pair. open() runs the prepare-then-open sequence that both tests need.
 */
package com.raltevo.all.language.free.alllanguages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageStoreTest {

	@Test
	public void firstStartLoadsTheDataFileAndHasNoSavedPair() {
		LanguageStore store = open();
		int[] ids = store.getSelection();
		List<Language> languages = store.getLanguages();
		assertEquals(133, languages.size());
		for (Language language : languages) {
			// getIdentifier returns 0 for an unknown drawable name, and the language name serves
			// as the failure message.
			assertNotEquals(language.getName(), 0, language.getIconRes());
			// getSelection gives {-1, -1} before any save, so each language id must differ from
			// both.
			assertNotEquals(ids[0], language.getId());
			assertNotEquals(ids[1], language.getId());
		}
		Language english = languages.get(25);
		assertEquals(26, english.getId());
		assertEquals("English", english.getName());
		assertEquals("en", english.getCode());
	}

	@Test
	public void laterStartKeepsTheLanguagesAndTheLastSavedPair() {
		LanguageStore store = open();
		store.saveSelection(3, 4);
		// Both saves write row id 1 through INSERT OR REPLACE, so only 26 and 34 remain.
		store.saveSelection(26, 34);
		// A new helper on the same database name finds the file already made, so onCreate does not
		// load the languages again.
		store = open();
		assertArrayEquals(new int[] { 26, 34 }, store.getSelection());
		assertEquals(133, store.getLanguages().size());
	}

	private static LanguageStore open() {
		LanguageStore store = new LanguageStore(RuntimeEnvironment.getApplication());
		store.prepare();
		store.open();
		return store;
	}
}
