/**
 * Pairs an MCS connection, fixed at construction, with its owning conference, which stays null
 * until set_owner_conference is called.
 */
public class GCC_Connection extends T120_Object {

	GCC_Conference  owner_conference = null;
	MCS_Connection	conn = null;

	public GCC_Connection(MCS_Connection conn) {
		this.conn = conn;
		this.owner_conference = null;
	}

	void set_owner_conference(GCC_Conference owner_conference) {
		this.owner_conference = owner_conference;
	}

	GCC_Conference get_owner_conference() {
		return this.owner_conference;
	}

	MCS_Connection get_connection() {
		return this.conn;
	}
}
