/*
 * Steps MCS tokens through grab, inhibit, release, test, give and please in conference 201.
 * Request calls return 0 at once, so each state change is checked on the confirm or indication
 * awaited after it. Within a test the order matters, because each step depends on the token state
 * the previous one left.
 */
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Tokens (A6) end to end through ARM_APE against the stand-in server: entity pa on node a, pb on
 * node b, both enrolled in one conference; each test uses its own token id.
 */
class TokenTest extends Harness.TwoNodes implements ARMMacro
{

	@BeforeAll
	static void enter()
	{
		enterAndEnroll(201);
	}

	@Test
	void grabReleaseTest()
	{
		assertEquals(0, pa.token_grab_request((short) 1));
		sa.await("on_token_grab_confirm", (short) 1, MCSRESULT_SUCCESSFUL);
		assertEquals(0, pb.token_grab_request((short) 1));
		// Token 1 is grabbed by the other user, so the server refuses this grab.
		sb.await("on_token_grab_confirm", (short) 1, MCSRESULT_TOKEN_NOT_AVAILABLE);
		assertEquals(0, pa.token_release_request((short) 1));
		// Release is not awaited; the following test shows the token is free again.
		assertEquals(0, pa.token_test_request((short) 1));
		sa.await("on_token_test_confirm", (short) 1, MCS_TOKEN_NOT_IN_USE);
		assertEquals(0, pb.token_grab_request((short) 1));
		sb.await("on_token_grab_confirm", (short) 1, MCSRESULT_SUCCESSFUL);
		assertEquals(0, pb.token_test_request((short) 1));
		sb.await("on_token_test_confirm", (short) 1, MCS_TOKEN_SELF_GRABBED);
	}

	@Test
	void inhibit()
	{
		assertEquals(0, pa.token_inhibit_request((short) 2));
		sa.await("on_token_inhibit_confirm", (short) 2, MCSRESULT_SUCCESSFUL);
		assertEquals(0, pb.token_inhibit_request((short) 2));
		// Inhibit succeeds on an already inhibited token, so both users now inhibit token 2.
		sb.await("on_token_inhibit_confirm", (short) 2, MCSRESULT_SUCCESSFUL);
		assertEquals(0, pa.token_grab_request((short) 2));
		// The server grants a grab of an inhibited token only to its sole inhibitor, and here
		// there are two.
		sa.await("on_token_grab_confirm", (short) 2, MCSRESULT_TOKEN_NOT_AVAILABLE);
		assertEquals(0, pb.token_release_request((short) 2));
		assertEquals(0, pb.token_test_request((short) 2));
		// After pb's release only the other user still inhibits, so pb sees another user's
		// inhibit.
		sb.await("on_token_test_confirm", (short) 2, MCS_TOKEN_OTHER_INHIBITED);
		// inhibited by a alone, the token can be grabbed by a
		assertEquals(0, pa.token_grab_request((short) 2));
		sa.await("on_token_grab_confirm", (short) 2, MCSRESULT_SUCCESSFUL);
	}

	@Test
	void giveWithResponse()
	{
		assertEquals(0, pa.token_grab_request((short) 3));
		sa.await("on_token_grab_confirm", (short) 3, MCSRESULT_SUCCESSFUL);
		// The token is only in the giving state until the recipient responds; ownership passes on
		// the successful response.
		assertEquals(0, pa.token_give_request((short) 3, pb.get_ape_user_id()));
		sb.await("on_token_give_indication", (short) 3, pa.get_ape_user_id());
		assertEquals(0, pb.token_give_response((short) 3, MCSRESULT_SUCCESSFUL));
		sa.await("on_token_give_confirm", (short) 3, MCSRESULT_SUCCESSFUL);
		assertEquals(0, pb.token_test_request((short) 3));
		sb.await("on_token_test_confirm", (short) 3, MCS_TOKEN_SELF_GRABBED);
	}

	@Test
	void please()
	{
		assertEquals(0, pa.token_grab_request((short) 4));
		sa.await("on_token_grab_confirm", (short) 4, MCSRESULT_SUCCESSFUL);
		assertEquals(0, pb.token_please_request((short) 4));
		// The please goes only to the node of the token's holder, here pa's.
		sa.await("on_token_please_indication", (short) 4, pb.get_ape_user_id());
	}
}
