/*
 * Holds a name and a list of GroupItem entries, and setItems stores the list reference it is
 * given.
 */
package PelveDex;

import java.util.List;

class ItemGroup {
	private String name;
	private List<GroupItem> items;

	public List<GroupItem> getItems() {
		return items;
	}

	public void setItems(List<GroupItem> items) {
		this.items = items;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
