/*
 * Holds the "id" array fetched by loadIds, which must run before containsId; the most recently
 * constructed instance is the shared one.
 */
package unnamed;

public class IdRegistry {

	private static IdRegistry instance;
	
	private String[] ids;

	public IdRegistry(){
		instance = this;
	}
	
	public void loadIds()
	{
		Params command = (Params) RemoteConnection.getInstance().sendPing().getValue();
		ids = (String[]) command.get("id");
	}

	public static IdRegistry getInstance() {
		return instance;
	}

	public boolean containsId(String id) {
		// Linear scan comparing with equals, so matching is exact and case-sensitive.
		for (int i = 0; i < ids.length; i++) {
			if(ids[i].equals(id)){
				return true;
			}
		}
		return false;
	}
}
