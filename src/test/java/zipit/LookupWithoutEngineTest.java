package zipit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kpl.common.vo.ValueObject;

/**
 * The lookups' answers that need no engine running.
 */
public class LookupWithoutEngineTest {

	@Test
	public void emptyInputIsRefused() throws Exception {
		assertEquals("a", new NewPostSelectOne().getCleansedAddr("").get("CD"));
		assertEquals("Z001", new PostalAreaSelectOne().getTeamDareaCode("").get("CD"));
		assertEquals("z", new OldNewSelectOne().getNewAddr("", "홍길동").get("CD"));
		assertEquals("z", new OldNewSelectOne().getNewAddr("서울특별시 중구 태평로1가 31", "").get("CD"));

		ValueObject result = new NewPostSelectList().getCleansedAddrList(new ValueObject());
		assertEquals(1, result.size());
		assertEquals("a", result.get(0).get("CD"));
		result = new PostalAreaSelectList().getTeamDareaList(new ValueObject());
		assertEquals(1, result.size());
		assertEquals("Z001", result.get(0).get("CD"));
		result = new OldNewSelectList().getNewAddrList(new ValueObject());
		assertEquals(1, result.size());
		assertEquals("z", result.get(0).get("CD"));
	}
}
