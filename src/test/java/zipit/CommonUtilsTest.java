/*
 * Unit tests for the CommonUtils helpers that need no engine. They cover byte-width padding, date
 * arithmetic and ranges, string replacement, splitting, sorting and a character round trip. They
 * also check the default result rows that getCodeMsg builds for each code.
 */
package zipit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kpl.common.vo.ValueObject;

public class CommonUtilsTest {

	private CommonUtils utils = new CommonUtils();

	@Test
	public void padsCountMs949Bytes() throws Exception {
		assertEquals("000012", CommonUtils.getLPad("12", 6, '0'));
		// Widths count ms949 bytes, and a Korean syllable takes two of them, so one syllable
		// padded to 4 gets two spaces.
		assertEquals("가  ", CommonUtils.getRPad("가", 4, ' '));
		// a too-long Korean string is cut before the syllable that crosses the width
		assertEquals(" 가나", CommonUtils.getLPad("가나다", 5, ' '));
		assertEquals("가나 ", CommonUtils.getRPad("가나다", 5, ' '));
		// The cut result fills the width exactly: two syllables make 4 bytes, plus one space makes
		// 5.
		assertEquals(5, CommonUtils.getRPad("가나다", 5, ' ').getBytes("ms949").length);
		// Null and empty input both give a string made only of pad characters.
		assertEquals("   ", CommonUtils.getRPad(null, 3, ' '));
		assertEquals("   ", CommonUtils.getRPad("", 3, ' '));
	}

	@Test
	public void dateHelpers() {
		assertEquals("2002-10-11", utils.postDate("2002-10-10", 1));
		// postDate rolls over the end of a month and a year, not just the day digits.
		assertEquals("2003-01-01", utils.postDate("2002-12-31", 1));
		// Both ends of the range count as inside; a day beyond either end does not.
		assertTrue(utils.compareStringDate("2002-10-01", "2002-10-31", "2002-10-31"));
		assertTrue(utils.compareStringDate("2002-10-01", "2002-10-31", "2002-10-01"));
		assertFalse(utils.compareStringDate("2002-10-01", "2002-10-31", "2002-11-01"));
		assertFalse(utils.compareStringDate("2002-10-01", "2002-10-31", "2002-09-30"));
		assertTrue(utils.currentDate().matches("\\d{14}"));
		assertTrue(utils.preDate(3).matches("\\d{4}-\\d{2}-\\d{2}"));
	}

	@Test
	public void stringHelpers() {
		// replace13 drops only the trailing separator, while replaceAll13 removes every one. An
		// empty search string leaves the text unchanged.
		assertEquals("a\r\nb", utils.replace13("a\r\nb\r\n", "\r\n", ""));
		assertEquals("ab", CommonUtils.replaceAll13("a\r\nb\r\n", "\r\n", ""));
		assertEquals("a\r\nb\r\n", CommonUtils.replaceAll13("a\nb\n", "\n", "\r\n"));
		assertEquals("ab", CommonUtils.replaceAll13("ab", "", "x"));
		// An empty piece between two separators is dropped, not kept as an empty string.
		assertArrayEquals(new String[] {"a", "b"}, CommonUtils.split("a,,b", ","));
		// sortArray orders descending.
		assertArrayEquals(new String[] {"c", "b", "a"}, utils.sortArray(new String[] {"b", "c", "a"}));
		// toEng turns each Korean syllable into two characters, so two syllables give length 4,
		// and toKor undoes it.
		assertEquals(4, utils.toEng("주소").length());
		assertEquals("주소정제", utils.toKor(utils.toEng("주소정제")));
	}

	@Test
	public void codeMessagesPickTheirLayout() {
		// Each code fills only the fields of its own layout. The code a carries BDNO and AREACD, w
		// carries ADDRMOVEREQNO but no BDNO, and Z codes carry RT and DSCRNNO.
		ValueObject vo = CommonUtils.getCodeMsg("a");
		assertEquals("WARN|입력 값이 없습니다.", vo.get("MSG"));
		assertEquals("00000000000000000000000000", vo.get("BDNO"));
		assertEquals("00000", vo.get("AREACD"));

		vo = CommonUtils.getCodeMsg("w");
		assertEquals("ERROR|주소정제엔진과 송수신이 에러입니다.", vo.get("MSG"));
		assertEquals("00000000000000", vo.get("ADDRMOVEREQNO"));
		assertEquals(null, vo.get("BDNO"));

		vo = CommonUtils.getCodeMsg("Z002");
		assertEquals("WARN|주소(IP)나 연결포트(PORT)가 설정되지 않았습니다.", vo.get("MSG"));
		assertEquals("Z002", vo.get("CD"));
		assertEquals("00", vo.get("RT"));
		assertEquals("000", vo.get("DSCRNNO"));

		// A code that getCodeMsg doesn't know gives an object with no rows.
		assertEquals(0, CommonUtils.getCodeMsg("ab").size());
	}
}
