/*
 * Holds the catalog entries in two lists, catalogItems and flatItems, which stay null until
 * initLists creates them empty.
 */
package reader.model;

import java.util.ArrayList;
import java.util.List;

public class CatalogLists {
	public List<CatalogItem> catalogItems;
	public List<CatalogItem> flatItems;

	/**
	 * Creates a new instance of CatalogLists
	 */
	public CatalogLists() {

	}

	public void initLists() {
		catalogItems = new ArrayList<CatalogItem>();
		flatItems = new ArrayList<CatalogItem>();
	}

}
