/*
 * Stand-in for the platform's type server behind TypeService. The code only hands the service to
 * SafeLink, whose data type is built in (Type.SAFE_LINK), and calls none of its members, so the
 * stand-in holds none.
 */
package com.torneno.engine;

import com.torneno.suiteapi.type.TypeService;

/**
 * The system's type service, made once by ApplicationContextHolder.
 */
public class TypeEngine implements TypeService {
}
