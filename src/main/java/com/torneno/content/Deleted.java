/*
 * Getter and setter pairs for arrays of ids, types, subtypes, names and filenames, implemented by
 * ExtendedApproval and ExtendedApproved.
 */
package com.torneno.content;

public interface Deleted {
	Long[] getId();
	void setId(Long[] value);

	Long[] getType();
	void setType(Long[] value);

	Long[] getSubtype();
	void setSubtype(Long[] value);

	String[] getName();
	void setName(String[] value);

	String[] getFilename();
	void setFilename(String[] value);
}
