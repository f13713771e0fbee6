/*
 * Checks NewDataDbAdapter's queries and updates: whole-id filters, numeric ordering of chapters
 * and indexes, favourite stars, book-selection strings and each search type. Every test starts
 * from the database Fixtures.database returns in setUp. The counts asserted are that data plus the
 * rows the test adds itself.
 */
package lanvotix.audio.ency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import lanvotix.audio.ency.Helpers.data.NewDataDbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class NewDataDbAdapterTest {

	private NewDataDbAdapter db;

	@Before
	public void setUp() throws Exception {
		// Runs before every test. Each test's expected counts assume the state returned here, not
		// anything an earlier test wrote.
		db = Fixtures.database(RuntimeEnvironment.getApplication(), true);
	}

	private static String first(Cursor c, String column) {
		// Reads the row the cursor already sits on without moving it, so callers rely on the
		// adapter's cursors being positioned on their first row.
		return c.getString(c.getColumnIndex(column));
	}

	/** An id filter hits that whole id only: 1 does not hit 11. */
	@Test
	public void idFiltersMatchWholeIds() {
		// Every row added here uses id 11, so each query with 1 below must leave it out. A prefix
		// or text match would raise each count by one.
		db.newshaikh(11, "الشيخ", 1);
		db.newbook(11, 11, "كتاب", 1);
		db.newChapter(11, 11, 11, "درس", "d", "mp3", "p");
		db.newContent(11, 11, 11, 1, "0", "0", "سطر", "", 0);
		db.newContentCat(11, 1, 11, 11, 11);
		assertEquals(1, db.SheekhBy_SHEEKH_ID(1).getCount());
		// Still two books for sheekh 1; the book added under sheekh 11 does not join them.
		assertEquals(2, db.BooksBy_SHEEKH_ID(1).getCount());
		assertEquals(1, db.BooksBy_BOOK_ID(1, 1).getCount());
		assertEquals(1, db.ChaptersBy_CODE(1).getCount());
		// Three is the count of the existing rows under code 1; the row added with code 11 is not
		// among them.
		assertEquals(3, db.ContentsBy_CODE(1).getCount());
		assertEquals(1, db.ContentCatBy_CATEGORY_ID(1).getCount());
		// The update calls return the number of rows changed, which is exactly one, so the id-11
		// rows were left alone.
		assertEquals(1, db.Update_Sheekh_Selection(0, 1));
		assertEquals(1, db.updatebyFAV(1, 1, 1));
	}

	/** Chapters come one a title in numeric file order; indexes in numeric Seq order. */
	@Test
	public void chaptersAndIndexesInNumericOrder() {
		// Two titles give two rows, not three. FileName "2" comes first, so the order is numeric:
		// as text, "10" would sort before "2".
		db.newChapter(5, 2, 2, "ب", "10", "mp3", "p");
		db.newChapter(6, 2, 2, "أ", "2", "mp3", "p");
		db.newChapter(7, 2, 2, "أ", "2", "mp3", "p");
		Cursor chapters = db.ChaptersBy_BOOK_GROUP(2, 2);
		assertEquals(2, chapters.getCount());
		assertEquals("2", first(chapters, "FileName"));
		// Seq 10 is inserted before Seq 2, yet the Seq 2 row comes first, so insertion order does
		// not decide the result.
		db.newContent(5, 2, 2, 10, "0", "0", "ي", "", 0);
		db.newContent(5, 2, 2, 2, "0", "0", "ب", "", 0);
		assertEquals("ب", first(db.ContentsBy_CODE(5), "Line"));
	}

	/** A star marks one index; removing all clears every star. */
	@Test
	public void favorites() {
		// Stars one index under code 1 and one under code 4. ContentsBy_FAV(1) then returns both,
		// so it does not limit the result to code 1.
		db.updatebyFAV(1, 2, 1);
		db.updatebyFAV(4, 1, 1);
		assertEquals(2, db.ContentsBy_FAV(1).getCount());
		assertEquals("معنى التوحيد", first(db.ContentsBy_FAV(1), "Line"));
		// updatebyAllFAV reports the two rows it cleared, after which no starred row is left.
		assertEquals(2, db.updatebyAllFAV());
		assertEquals(0, db.ContentsBy_FAV(1).getCount());
	}

	/** The ticked books give the codes of their chapters, and leave no cursor open. */
	@Test
	@Config(shadows = Fixtures.ShadowCursors.class)
	public void selections() {
		// Empties the record of made cursors so that open() counts only those BooksBy_Selection
		// opens.
		Fixtures.ShadowCursors.made.clear();
		// Codes come each followed by one space. With nothing ticked the result is "" rather than
		// null, as the later check shows.
		assertEquals("1 2 3 4 ", db.BooksBy_Selection());
		assertEquals(0, Fixtures.ShadowCursors.open());
		// Unticking every sheekh changes 2 rows and every book 3 rows.
		assertEquals(2, db.Updateby_All_Sheekhs_Selection(0, 1));
		assertEquals(3, db.Updateby_All_Books_Selection(0, 1));
		assertEquals("", db.BooksBy_Selection());
		// After these two calls the selection yields codes 3 and 4, and the cursor form returns
		// the same two rows.
		db.Update_Book_Selection(1, 1, 2);
		db.Update_Book_Selection(1, 2, 1);
		assertEquals("3 4 ", db.BooksBy_Selection());
		assertEquals(2, db.BooksBy_Selection_Cursor().getCount());
		assertEquals("1 2 ", db.BooksBy_Codes(1, 1));
	}

	/** Exact, parts, each word, roots, diacritics, a code list, a text of spaces, and an empty text. */
	@Test
	public void searchTypes() {
		// Exact needs the words as typed, so the reversed phrase finds nothing.
		assertEquals(1, db.Contents_SearchAll("Exact", "الوضوء").getCount());
		assertEquals(0, db.Contents_SearchAll("Exact", "التوحيد معنى").getCount());
		// Parts also keeps word order, since the reversed words miss. Each matches rows holding
		// any one of the words.
		assertEquals(1, db.Contents_SearchAll("Parts", "معنى التوحيد").getCount());
		assertEquals(0, db.Contents_SearchAll("Parts", "التوحيد معنى").getCount());
		assertEquals(2, db.Contents_SearchAll("Each", "العلم الزكاة").getCount());
		assertEquals(1, db.Contents_SearchAll("Root", "معنى التوحيد").getCount());
		// The same Root search limited to the "(1)" code list finds two rows.
		assertEquals(2, db.Contents_Search_Custom("Root", "التوحيد", "(1)").getCount());
		// A text of only spaces is not treated as empty: Parts then matches all six existing rows.
		assertEquals(6, db.Contents_SearchAll("Parts", "  ").getCount());
		// Tashkeel compares the marks as well, so the marked word hits and the bare word misses.
		assertEquals(1, db.Contents_SearchAll("Tashkeel", "الوُضُوء").getCount());
		assertEquals(0, db.Contents_SearchAll("Tashkeel", "الوضوء").getCount());
		// Each within the "(4)" list keeps only the row of that code holding the second word.
		Cursor each = db.Contents_Search_Custom("Each", "العلم الزكاة", "(4)");
		assertEquals(1, each.getCount());
		assertEquals("نصاب الزكاة", first(each, "Line"));
		assertEquals(0, db.Contents_Search_Custom("Tashkeel", "الوُضُوء", "(1)").getCount());
		// An empty text gives null instead of a cursor in both search methods, so callers must
		// check before use.
		assertNull(db.Contents_SearchAll("Parts", ""));
		assertNull(db.Contents_Search_Custom("Exact", "", "(1)"));
	}
}
