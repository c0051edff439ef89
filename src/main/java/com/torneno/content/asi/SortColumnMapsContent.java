/*
 * Translates grid sort settings into the content service's column constants and sort-order
 * numbers. The convertColumnToInt overloads take the property name a ColumnSortAttribute gives for
 * a class at a column index. They map that name through a property-to-column table and fall back
 * to the table's "default" entry when nothing matches. The array overload tries classes in order,
 * as listed in CONTAINER_CLASSES and NON_CONTAINER_CLASSES, each of which ends with Content.
 */
package com.torneno.content.asi;

import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.suiteapi.content.Container;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.Folder;
import com.torneno.suiteapi.knowledge.Community;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;
import com.torneno.suiteapi.rules.Rule;

import java.util.HashMap;
import java.util.Map;

public class SortColumnMapsContent implements ContentConstants {

	public static Integer convertColumnToInt(ColumnSortAttribute csa, Class objClass, int columnIndex) {
		return convertColumnToInt(csa, MAP_PROPERTY_COLUMNVALUE_CONTENT, objClass, columnIndex);
	}

	public static Integer convertColumnToInt (ColumnSortAttribute csa, Map mapPropCol, Class objClass, int columnIndex) {
		Integer ret = convertColumnToIntOrNull(csa, mapPropCol, objClass, columnIndex);
		// A null lookup, from a missing attribute array or a property name not in the map, becomes
		// the map's "default" value, which for the content map is COLUMN_NAME.
		return (ret == null ? (Integer)mapPropCol.get("default") : ret);
	}

	public static Integer convertColumnToInt (ColumnSortAttribute csa, Map mapPropCol, Class[] objClasses, int columnIndex) {
		Integer ret = null;
		// The first class that yields a mapped column wins. If Folder.class has no attribute array
		// but Community.class names "size" at the index, the result is COLUMN_SIZE without trying
		// the later classes.
		for (int j = 0; j < objClasses.length; j++) {
			ret = convertColumnToIntOrNull(csa, mapPropCol, objClasses[j], columnIndex);
			if (ret != null)
				return ret;
		}
		return (Integer)mapPropCol.get("default");
	}

	/**
	 * Ascending is encoded as 0 and descending as 1; convertIntToAsc reads any value other than 0
	 * back as descending.
	 */
	public static Integer convertAscToInt (boolean ascending) {
		if (ascending)
			return new Integer(0);
		else
			return new Integer(1);
	}

	public static boolean convertIntToAsc (Integer value) {
		return value.intValue() == 0;
	}

	private static Integer convertColumnToIntOrNull(ColumnSortAttribute csa, Map mapPropCol, Class objClass, int columnIndex) {
		// columnIndex must lie inside the attribute array or indexing throws. With attributes
		// {"name", "size"} and index 1, the lookup key is "size".
		if (csa == null || csa.getAttribute(objClass) == null || csa.getAttribute(objClass).length == 0)
			return null;
		return (Integer)mapPropCol.get(csa.getAttribute(objClass)[columnIndex]);
	}

	/**
	 * Shared mutable table keyed by property name, with "default" as the fallback. Both
	 * "lastUserToModify" and "creator" sort by the creator column.
	 */
	public static final Map MAP_PROPERTY_COLUMNVALUE_CONTENT = new HashMap();
	static {
		MAP_PROPERTY_COLUMNVALUE_CONTENT.put("default", COLUMN_NAME);
		MAP_PROPERTY_COLUMNVALUE_CONTENT.put("name", COLUMN_NAME);
		MAP_PROPERTY_COLUMNVALUE_CONTENT.put("extension", COLUMN_EXTENSION);
		MAP_PROPERTY_COLUMNVALUE_CONTENT.put("size", COLUMN_SIZE);
		MAP_PROPERTY_COLUMNVALUE_CONTENT.put("lastUserToModify", COLUMN_CREATOR);
		MAP_PROPERTY_COLUMNVALUE_CONTENT.put("dateCreated", COLUMN_CREATED_TIMESTAMP);
		MAP_PROPERTY_COLUMNVALUE_CONTENT.put("expirationTimestamp", COLUMN_EXPIRATION_TIMESTAMP);
		MAP_PROPERTY_COLUMNVALUE_CONTENT.put("parentName", COLUMN_PARENT_NAME);
		MAP_PROPERTY_COLUMNVALUE_CONTENT.put("numberOfVersions", COLUMN_NUMBER_OF_VERSIONS);
		MAP_PROPERTY_COLUMNVALUE_CONTENT.put("versionId", COLUMN_VERSION_ID);
		MAP_PROPERTY_COLUMNVALUE_CONTENT.put("numberOfDocuments", COLUMN_FSID_COUNT);
		MAP_PROPERTY_COLUMNVALUE_CONTENT.put("description", COLUMN_DESCRIPTION);
		MAP_PROPERTY_COLUMNVALUE_CONTENT.put("creator", COLUMN_CREATOR);
		MAP_PROPERTY_COLUMNVALUE_CONTENT.put("updatedTimestamp", COLUMN_UPDATED_TIMESTAMP);
		MAP_PROPERTY_COLUMNVALUE_CONTENT.put("actionRequested", COLUMN_ACTION_REQUESTED);
		MAP_PROPERTY_COLUMNVALUE_CONTENT.put("actionRequester", COLUMN_ACTION_REQUESTER);
	}

	public static final Class[] CONTAINER_CLASSES = new Class[]
	     	  {Folder.class, Community.class, KnowledgeCenter.class, Container.class, Content.class};
	public static final Class[] NON_CONTAINER_CLASSES = new Class[]
     	  {Document.class, Rule.class, Content.class};
}
