/*
 * Empty subclass of the checked base exception, distinguished only by type.
 */
package com.torneno.content;

import com.torneno.suiteapi.common.exceptions.AppianException;

public class ParentContentPrivilegeException extends AppianException {
}
